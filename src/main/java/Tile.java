/*
 * Base for the two tile kinds. It holds the name, size, alpha flag and palette, and builds the
 * 64-byte header that precedes each tile in a WAD. Subclasses supply the pixel rows for PNG output
 * and the encoded tile body.
 */
import java.io.IOException;

public abstract class Tile {
	protected String filename;
	protected int width;
	protected int height;
	protected boolean hasAlphaChannel;
	protected ColorTable colorTable;

	public static enum Type {
		BMP,
		RLE,
	}

	public Tile(String filename, int width, int height, boolean hasAlphaChannel, ColorTable colorTable) {
		setFilename(filename);
		this.width = width;
		this.height = height;
		this.hasAlphaChannel = hasAlphaChannel;
		this.colorTable = colorTable;
	}

	public void setFilename(String filename) {
		// Strips a trailing .RLE or .BMP so that the stored name can be reused for the .png file.
		if (filename.endsWith(".RLE") || filename.endsWith(".BMP")) {
			filename = filename.substring(0, filename.length() - 4);
		}
		this.filename = filename;
	}
	public String getFilename() { return filename; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public boolean getAlpha() { return hasAlphaChannel; }
	public void setColorTable(ColorTable colorTable) { this.colorTable = colorTable; }
	public ColorTable getColorTable() { return colorTable; }
	public abstract int[][] getBitmap32();
	public abstract byte[] getWadTile() throws IOException;

	/**
	 * Places the name from offset 0, the size at 32, the height at 48 and the width at 52 as
	 * four-byte fields; WadReader.readTile reads these same offsets back. The name is the stored
	 * one with its last four characters replaced by the extension, so a name shorter than four
	 * characters throws.
	 */
	protected byte[] getTileHeader(int size, Type type) {
		byte[] header = new byte[64];
		String extension;
		if (type == Type.BMP) {
			extension = ".BMP";
		} else {
			extension = ".RLE";
		}
		byte[] nameB   = (filename.substring(0, filename.length() - 4) + extension).getBytes();
		byte[] sizeB   = Helper.intToByteArray(size);
		byte[] widthB  = Helper.intToByteArray(width);
		byte[] heightB = Helper.intToByteArray(height);

		System.arraycopy(nameB,   0, header,  0, nameB.length);
		System.arraycopy(sizeB,   0, header, 32, 4);
		System.arraycopy(heightB, 0, header, 48, 4);
		System.arraycopy(widthB,  0, header, 52, 4);

		// Only RLE headers get the fixed bytes at 40, 44 to 47 and 60; every other byte apart from
		// 56 stays zero.
		if (type == Type.RLE) {
			header[40] = 3;
			header[44] = (byte)0xFF;
			header[45] = (byte)0xFF;
			header[46] = (byte)0xFF;
			header[47] = (byte)0xFF;
			header[60] = 4;
		}
		header[56] = 8;
		return header;
	}
}
