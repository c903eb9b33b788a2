/**
 * Packs an int into little-endian bytes and unboxes a Byte array into a primitive one.
 */
public class Helper {
	// Four bytes, low byte first: the order WadReader.readInt reads back.
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte)value, (byte)(value >> 8), (byte)(value >> 16), (byte)(value >> 24) };
	}

	public static byte[] toPrimitive(Byte[] array) {
		byte[] bytes = new byte[array.length];
		for (int i=0; i<array.length; i++) {
			// A null element throws NullPointerException.
			bytes[i] = array[i];
		}
		return bytes;
	}
}
