/*
 * Holds an uncompressed tile as one palette index byte per pixel in row-major order. It turns
 * those indices either into RGB rows for PNG output or into the tile body stored in a WAD.
 */
import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class IndexedBmp extends Tile {
	private byte[] indices;

	public IndexedBmp(String filename, int width, int height, byte[] indices, ColorTable colorTable) {
		super(filename, width, height, false, colorTable);
		this.indices = indices;
	}

	@Override
	public int[][] getBitmap32() {
		// Three ints per pixel. Index bytes are masked to 0..255 before the lookup, so the palette
		// must hold at least as many entries as the largest index used.
		int[][] bitmap = new int[height][width * 3];
		List<Color> colors = colorTable.getColors();

		for (int h=0; h<height; h++) {
			for (int w=0; w<width; w++) {
				int index = indices[h*width + w] & 0xFF;
				Color color = colors.get(index);
				bitmap[h][w*3]   = color.getRed();
				bitmap[h][w*3 + 1] = color.getGreen();
				bitmap[h][w*3 + 2] = color.getBlue();
			}
		}

		return bitmap;
	}

	@Override
	public byte[] getWadTile() throws IOException {
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    // Each stored row carries two extra bytes after its pixels, and the tile ends with one
	    // more byte; this is the layout WadReader.readBmp skips over when reading.
	    int size = height * (width + 2) + 1;
	    byte[] header = getTileHeader(size, Type.BMP);
	    stream.write(header);
	    for (int h=0; h<height; h++) {
	    	for (int w=0; w<width; w++) {
	    		stream.write(indices[h*width + w]);
	    	}
	    	stream.write(indices[h*width]);
	    	stream.write(indices[h*width + 1]);
	    }
	    stream.write(indices[2]);

		return stream.toByteArray();
	}
}
