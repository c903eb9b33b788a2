/*
 * Converts palette data between raw byte or int buffers and a list of AWT colors, and back into
 * raw bytes. Each constructor decodes its buffer entry by entry and then pads the list with black,
 * so a short buffer still yields 256 entries. toByteArray relies on that padding because it always
 * reads indices 0 to 255. The list is created before decoding because every decoder appends to it.
 */
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class ColorTable {
	private List<Color> colors;

	public static enum PixelFormat {
		RGB565,
		RGB888,
	}

	public ColorTable(byte[] buffer, PixelFormat format) {
		colors = new ArrayList<Color>();

		switch (format) {
			case RGB565:
				rgb565ToColors(buffer);
			break;

			default:
				rgb888ToColors(buffer);
			break;
		}
	}

	public ColorTable(int[][] buffer) {
		colors = new ArrayList<Color>();
		rgb888ToColors(buffer);
	}

	public ColorTable(int[] buffer) {
		colors = new ArrayList<Color>();
		rgb888ToColors(buffer);
	}

	/**
	 * Entries are two bytes, low byte first, with red in the top five bits. Each channel is scaled
	 * up to 8 bits: a 5-bit 31 gives (31*527+23)>>6 = 255, a 5-bit 16 gives (16*527+23)>>6 = 132,
	 * and a 6-bit green 63 gives (63*259+33)>>6 = 255.
	 */
	private void rgb565ToColors(byte[] buffer) {
		for (int i=0; i<buffer.length; i+=2) {
			int rgb565 = (buffer[i] & 0xFF) | ((buffer[i+1] & 0xFF) << 8);
			int r5 = (rgb565 & 0b1111100000000000) >> 11;
			int g6 = (rgb565 & 0b0000011111100000) >> 5;
			int b5 =  rgb565 & 0b0000000000011111;

			int r8 = (r5 * 527 + 23) >> 6;
			int g8 = (g6 * 259 + 33) >> 6;
			int b8 = (b5 * 527 + 23) >> 6;

			colors.add(new Color(r8, g8, b8));
		}
		fillPalette(256 - buffer.length/2);
	}

	private void rgb888ToColors(byte[] buffer) {
		for (int i=0; i<buffer.length; i+=3) {
			int r8 = buffer[i] & 0xFF;
			int g8 = buffer[i+1] & 0xFF;
			int b8 = buffer[i+2] & 0xFF;

			colors.add(new Color(r8, g8, b8));
		}
		fillPalette(256 - buffer.length/3);
	}

	private void rgb888ToColors(int[] buffer) {
		for (int i=0; i<buffer.length; i++) {
			int r8 = (buffer[i]>>16) & 0xFF;
			int g8 = (buffer[i]>>8) & 0xFF;
			int b8 = (buffer[i]) & 0xFF;

			colors.add(new Color(r8, g8, b8));
		}
		fillPalette(256 - buffer.length);
	}

	/**
	 * Each inner array must hold at least three ints, used as red, green and blue; the Color
	 * constructor throws for values outside 0..255.
	 */
	private void rgb888ToColors(int[][] buffer) {
		for (int i=0; i<buffer.length; i++) {
			int r8 = buffer[i][0];
			int g8 = buffer[i][1];
			int b8 = buffer[i][2];

			colors.add(new Color(r8, g8, b8));
		}
		fillPalette(256 - buffer.length);
	}

	/**
	 * Appends numEntries black colors. A buffer of more than 256 entries gives a negative count,
	 * which adds nothing and leaves the list longer than 256.
	 */
	private void fillPalette(int numEntries) {
		for (int i=0; i<numEntries; i++) {
			colors.add(new Color(0, 0, 0));
		}
	}

	public List<Color> getColors() {
		return colors;
	}

	@Override
	public String toString() {
		String string = "";
		for (Color c : colors) {
			string += String.format("%02X ", c.getBlue());
			string += String.format("%02X ", c.getGreen());
			string += String.format("%02X ", c.getRed());
			string += String.format("%02X ", 0);
		}
		return string;
	}

	/**
	 * Always emits exactly 256 entries of two bytes each, low byte first, giving 512 bytes; it
	 * throws if the list holds fewer than 256 colors.
	 */
	private byte[] colorsToRgb565() {
		byte[] array = new byte[512];

		for (int i=0; i<256; i++) {
			Color c = colors.get(i);
			short r = (short)(c.getRed() >> 3);
			short g = (short)(c.getGreen() >> 2);
			short b = (short)(c.getBlue() >> 3);

			int rgb = ((b << 11) | (g << 5) | r);

			array[i*2]   =  (byte)((rgb & 0x00FF)     );
			array[i*2+1] =  (byte)((rgb & 0xFF00) >> 8);
		}

		return array;
	}

	public byte[] toByteArray(PixelFormat pixelFormat) {
		if (pixelFormat == PixelFormat.RGB565) {
			return colorsToRgb565();
		}

		// Four bytes per entry in blue, green, red, zero order, the same order toString prints.
		byte[] array = new byte[1024];

		for (int i=0; i<256; i++) {
			Color c = colors.get(i);
			array[i * 4] = (byte)c.getBlue();
			array[i * 4 + 1] = (byte)c.getGreen();
			array[i * 4 + 2] = (byte)c.getRed();
			array[i * 4 + 3] = 0;
		}

		return array;
	}
}
