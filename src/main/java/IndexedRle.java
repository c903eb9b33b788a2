/*
 * Holds a tile with per-pixel transparency as index and alpha pairs. The pairs are filled either
 * all at once from index and mask arrays, or run by run while a WAD is read. getWadTile run-length
 * encodes each row and records where each encoded row starts. It then writes the header, the
 * encoded rows, and a trailing line table whose offsets point into those rows.
 */
import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IndexedRle extends Tile {
	/**
	 * Two ints per pixel, palette index then alpha; the run decoders store alpha as 0, 127 or 255.
	 */
	private int[][] bitmap;
	/**
	 * Write cursor for the add methods. widthIndex counts ints rather than pixels, so a full row
	 * ends at width*2.
	 */
	private int heightIndex;
	private int widthIndex;

	public IndexedRle(String filename, int width, int height) {
		super(filename, width, height, true, null);
		bitmap = new int[height][width*2];
		heightIndex = 0;
		widthIndex = 0;
	}

	public IndexedRle(String filename, int width, int height, byte[] indices, int[] mask, ColorTable colorTable) {
		super(filename, width, height, true, colorTable);
		this.colorTable = colorTable;
		createBitmap(indices, mask);
	}

	public void createBitmap(byte[] indices, int[] mask) {
		bitmap = new int[height][width*2];
		for (int h=0; h<height; h++) {
			for (int w=0; w<width; w++) {
				bitmap[h][w*2] = indices[h*width + w] & 0xFF;
				bitmap[h][w*2 + 1] = mask[h*width + w];
			}
		}
	}

	public boolean isFull() {
		if (heightIndex == height) {
			return true;
		}
		return false;
	}

	/**
	 * A row advances only when a run ends exactly on the row boundary. Runs are never split across
	 * rows, so a run longer than the rest of the row throws ArrayIndexOutOfBoundsException.
	 */
	private void checkLineEnd() {
		if (widthIndex == width*2) {
			heightIndex++;
			widthIndex = 0;
		}
	}

	public void addTransparentPixels(int count) {
		for (int i=0; i<count; i++) {
			bitmap[heightIndex][widthIndex++] = 0;
			bitmap[heightIndex][widthIndex++] = 0;
		}
		checkLineEnd();
	}

	public void addSemiTransparentPixels(byte[] indices) {
		for (int i=0; i<indices.length; i++) {
			bitmap[heightIndex][widthIndex++] = indices[i] & 0xFF;
			bitmap[heightIndex][widthIndex++] = 127;
		}
		checkLineEnd();
	}

	public void addOpaquePixels(byte[] indices) {
		for (int i=0; i<indices.length; i++) {
			bitmap[heightIndex][widthIndex++] = indices[i] & 0xFF;
			bitmap[heightIndex][widthIndex++] = 255;
		}
		checkLineEnd();
	}

	@Override
	public int[][] getBitmap32() {
		int[][] bitmap32 = new int[height][width*4];
		List<Color> colors = colorTable.getColors();

		for (int h=0; h<height; h++) {
			for (int w=0; w<width; w++) {
				int index = bitmap[h][w*2];
				int alpha = bitmap[h][w*2 + 1];
				Color color = colors.get(index);

				// A fully transparent pixel becomes all-zero RGBA whatever its index; any other
				// alpha is copied unchanged next to the palette color.
				if (alpha == 0) {
					bitmap32[h][w*4]   = 0;
					bitmap32[h][w*4+1] = 0;
					bitmap32[h][w*4+2] = 0;
					bitmap32[h][w*4+3] = 0;
				} else {
					bitmap32[h][w*4]   = color.getRed();
					bitmap32[h][w*4+1] = color.getGreen();
					bitmap32[h][w*4+2] = color.getBlue();
					bitmap32[h][w*4+3] = alpha;
				}
			}
		}

		return bitmap32;
	}

	@Override
	public byte[] getWadTile() throws IOException {
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    List<Byte[]> lines = getRleTile();
	    List<Integer> lineOffsets = getLineOffsets(lines);
	    // The size in the header is the last offset, which is the total length of all encoded
	    // rows; the line table that follows is not counted.
	    byte[] header = getTileHeader(lineOffsets.get(height), Type.RLE);
	    stream.write(header);
	    for (Byte[] line : lines) {
			stream.write(Helper.toPrimitive(line));
		}
	    byte[] lineTable = getLineTable(lineOffsets);
	    stream.write(lineTable);

		return stream.toByteArray();
	}

	private byte[] getLineTable(List<Integer> lineOffsets) {
		// The table size counts the four-byte name, width and height fields plus one four-byte
		// offset per row. WadReader.readRle reads this field and skips exactly that many bytes.
		byte[] tableSize = Helper.intToByteArray(height*4 + 12);
		byte[] nameB;
		// Takes four characters of the name, after a leading '-' if there is one; a shorter name
		// throws StringIndexOutOfBoundsException.
		if (filename.charAt(0) == '-') {
			nameB = filename.substring(1, 5).toLowerCase().getBytes();
		} else {
			nameB = filename.substring(0, 4).toLowerCase().getBytes();
		}
		byte[] widthB = Helper.intToByteArray(width);
		byte[] heightB = Helper.intToByteArray(height);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			stream.write(tableSize);
			stream.write(nameB);
			stream.write(widthB);
			stream.write(heightB);
			for (int i=0; i<height; i++) {
				stream.write(Helper.intToByteArray(lineOffsets.get(i)));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream.toByteArray();
	}

	/**
	 * Returns height+1 offsets: the start of each encoded row and, last, the total length of all
	 * rows.
	 */
	private List<Integer> getLineOffsets(List<Byte[]> lines) {
		List<Integer> lineOffsets = new ArrayList<Integer>();
		int offset = 0;
		for (Byte[] line : lines) {
			lineOffsets.add(offset);
			offset += line.length;
		}
		lineOffsets.add(offset);
		return lineOffsets;
	}

	/**
	 * Splits each row into runs of pixels with equal alpha. A transparent run is written as 0xFF
	 * and a count, with no indices. An alpha-127 run is written as 0xFE, a count and the indices.
	 * Any other alpha is written as a bare count followed by the indices.
	 */
	private List<Byte[]> getRleTile() {
		List<Byte[]> lines = new ArrayList<Byte[]>();

		for (int h=0; h<height; h++) {
			List<Byte> line = new ArrayList<Byte>();
			List<Byte> entry = new ArrayList<Byte>();
			int counter = 1;
			int currentType = bitmap[h][1];
			entry.add((byte)bitmap[h][0]);
			// lineIndex runs up to width inclusive so that the final pass, which never matches,
			// flushes the last run of the row.
			for (int lineIndex=1; lineIndex<=width; lineIndex++) {
				int index = lineIndex*2;
				if (lineIndex != width && bitmap[h][index+1] == currentType) {
					entry.add((byte)bitmap[h][index]);
					counter++;
				} else {
					if (currentType == 0) {
						// Long runs are split into chunks. For example, 600 transparent pixels
						// become FF FF, FF FF, FF 5A, since 600-255-255 = 90.
						while (counter > 255) {
							line.add((byte)0xFF);
							line.add((byte)0xFF);
							counter -= 255;
						}
						if (counter != 0) {
							line.add((byte)0xFF);
							line.add((byte)counter);
						}
					} else if (currentType == 127) {
						int kOffset = 0;
						while (counter > 255) {
							line.add((byte)0xFE);
							line.add((byte)0xFF);
							for (int k=0; k<255; k++) {
								line.add(entry.get(k + kOffset));
							}
							counter -= 255;
							kOffset += 255;
						}
						if (counter != 0) {
							line.add((byte)0xFE);
							line.add((byte)counter);
							for (int k=0; k<counter; k++) {
								line.add(entry.get(k + kOffset));
							}
						}
					} else {
						int kOffset = 0;
						// Opaque chunks hold at most 253 pixels, so their count byte never equals
						// the 0xFE or 0xFF markers that the reader tests first.
						while (counter > 253) {
							line.add((byte)0xFD);
							for (int k=0; k<253; k++) {
								line.add(entry.get(k + kOffset));
							}
							counter -= 253;
							kOffset += 253;
						}
						if (counter != 0) {
							line.add((byte)counter);
							for (int k=0; k<counter; k++) {
								line.add(entry.get(k + kOffset));
							}
						}
					}

					// After the last pixel nothing restarts. Otherwise the pixel that broke the
					// run starts the next run with a count of 1.
					if (lineIndex < width) {
						counter = 0;
						entry.clear();
						currentType = bitmap[h][index+1];
						entry.add((byte)bitmap[h][index]);
						counter++;
					}
				}
			}
			lines.add(line.toArray(new Byte[line.size()]));
		}

		return lines;
	}
}
