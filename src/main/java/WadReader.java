/*
 * Reads a WAD in a fixed order: it skips a 400-byte header, then reads the palettes, then the
 * tiles, and finally writes each tile as a PNG. Palettes must come first because each tile ends
 * with an index into the list gathered so far. Multi-byte numbers are little-endian, assembled one
 * unsigned byte at a time.
 */
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.PngWriter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WadReader {
	private DataInputStream stream;
	private String outputDir;
    private List<ColorTable> colorTables = new ArrayList<ColorTable>();
    private List<Tile> tiles = new ArrayList<Tile>();

    public int readInt() throws IOException {
    	// Little-endian: the bytes 01 00 00 00 give 1. A high byte of 0x80 or more makes the
    	// result negative.
    	return stream.readUnsignedByte() | (stream.readUnsignedByte() << 8) | (stream.readUnsignedByte() << 16) | (stream.readUnsignedByte() << 24);
    }

    public int readShort() throws IOException {
    	return stream.readUnsignedByte() | (stream.readUnsignedByte() << 8);
    }

    public WadReader(DataInputStream stream) {
    	this.stream = stream;
    }

    /**
     * PNGs are written only after every tile has been read, so a read error partway through leaves
     * no PNG written for this WAD.
     */
    public void readWad(String outputDir) throws IOException {
    	this.outputDir = outputDir;
    	readHeader();

        int numColorTables = readInt();
        for (int i=0; i<numColorTables; i++) {
            readColorTable();
        }

        int numTiles = readInt();
        for (int i=0; i<numTiles; i++) {
            readTile();
        }

        for (Tile t : tiles) {
        	writePng(t);
        }
    }

    private void readHeader() throws IOException {
        stream.skipBytes(400);
    }

    /**
     * 512 bytes are 256 two-byte RGB565 entries; 13 bytes follow each palette and are skipped.
     */
    private void readColorTable() throws IOException {
        byte[] buffer = new byte[512];
        stream.read(buffer);

        colorTables.add(new ColorTable(buffer, ColorTable.PixelFormat.RGB565));

        stream.skipBytes(13);
    }

    private void readTile() throws IOException {
    	byte[] buffer = new byte[32];
    	stream.read(buffer);
    	String filename = new String(buffer);
    	// The name is NUL-terminated within its 32 bytes. Without a NUL, indexOf returns -1 and
    	// substring throws.
    	filename = filename.substring(0, filename.indexOf(0));
    	int filesize = readInt();
    	// Skips offsets 36 to 47, so height and width are read from 48 and 52 as laid out by
    	// Tile.getTileHeader; the final 8 bytes finish the 64-byte header.
    	stream.skipBytes(12);
    	int height = readInt();
    	int width = readInt();
    	stream.skipBytes(8);

    	// Any name not ending in .RLE is read as an uncompressed tile.
    	if (filename.endsWith(".RLE")) {
    		readRle(filename, filesize, width, height);
    	} else {
    		readBmp(filename, filesize, width, height);
    	}
    }

    private void readRle(String filename, int filesize, int width, int height) throws IOException {
    	IndexedRle rle = new IndexedRle(filename, width, height);

    	while (true) {
    		if (rle.isFull()) break;

    		// 0xFF is followed by a count of transparent pixels. 0xFE is followed by a count and
    		// that many indices stored with alpha 127. Any other byte is itself the count of
    		// opaque indices that follow. The loop stops once the tile's row cursor reaches its
    		// height.
    		int marker = stream.readUnsignedByte();
    		if (marker == 0xFF) {        // Transparent pixels
    			rle.addTransparentPixels(stream.readUnsignedByte());

    		} else if (marker == 0xFE) { // Semi-Transparent Pixels
    			marker = stream.readUnsignedByte();
    			byte[] buffer = new byte[marker];
    			stream.read(buffer);
    			rle.addSemiTransparentPixels(buffer);

    		} else {                     // Opaque Pixels
    			byte[] buffer = new byte[marker];
    			stream.read(buffer);
    			rle.addOpaquePixels(buffer);
    		}
    	}

    	// The line table's first field is its own remaining length, so skipping that many bytes
    	// lands on the palette index.
    	stream.skipBytes(readInt());
    	int colorTableIndex = readInt();
    	rle.setColorTable(colorTables.get(colorTableIndex));
    	tiles.add(rle);
    }

    private void readBmp(String filename, int filesize, int width, int height) throws IOException {
    	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    	// Each stored row holds width index bytes plus two skipped bytes, and one more byte
    	// follows the last row.
    	for (int i=0; i<height; i++) {
    		byte[] line = new byte[width];
    		stream.read(line);
    		stream.skipBytes(2);
    		outputStream.write(line);
    	}

    	stream.skipBytes(1);
    	byte[] indices = outputStream.toByteArray();
    	int colorTableIndex = readInt();
    	tiles.add(new IndexedBmp(filename, width, height, indices, colorTables.get(colorTableIndex)));
    }

	private void writePng(Tile tile) {
		String filename = tile.getFilename() + ".png";

		// Names containing a path separator are refused so that every PNG is written inside
		// outputDir.
		if (filename.indexOf('/') >= 0 || filename.indexOf('\\') >= 0) {
			System.out.println("Couldn't open " + filename + "!");
			return;
		}

		FileOutputStream os;
		try {
			os = new FileOutputStream(new File(outputDir + filename));
		} catch (FileNotFoundException ex) {
			System.out.println("Couldn't open " + filename + "!");
            return;
		}

		int width = tile.getWidth();
        int height = tile.getHeight();
        BufferedOutputStream outputStream = new BufferedOutputStream(os);
        // 8 bits per channel; the alpha flag selects RGBA or RGB, so each row from getBitmap32
        // must hold width*4 or width*3 ints.
        ImageInfo imgInfo = new ImageInfo(width, height, 8, tile.getAlpha());
        PngWriter writer = new PngWriter(outputStream, imgInfo);

        int[][] bitmap = tile.getBitmap32();
        for (int h=0; h<height; h++) {
            writer.writeRowInt(bitmap[h]);
        }
        writer.end();
    }
}
