/*
 * Sample rows hold channel values side by side, so a row of length 36 with three channels is 12
 * pixels wide; the writer and reader round-trip such rows through PNGJ.
 */
import ar.com.hjg.pngj.IImageLine;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngReader;
import ar.com.hjg.pngj.PngWriter;

import java.io.File;

// Test helper: writes and reads 8-bit RGB or RGBA PNG files as rows of samples.
public class Pngs {
	public static void write(File file, boolean alpha, int[][] rows) {
		int channels = alpha ? 4 : 3;
		// Width comes from the first row, so all rows must share its length.
		PngWriter writer = new PngWriter(file, new ImageInfo(rows[0].length / channels, rows.length, 8, alpha));
		for (int[] row : rows) {
			writer.writeRowInt(row);
		}
		writer.end();
	}

	public static int[][] read(File file) {
		PngReader reader = new PngReader(file);
		int[][] rows = new int[reader.imgInfo.rows][];
		for (int h = 0; h < rows.length; h++) {
			IImageLine line = reader.readRow(h);
			rows[h] = ((ImageLineInt)line).getScanline().clone();
		}
		reader.end();
		return rows;
	}

	// An RGB tile of a few colours, width 12 and height 5.
	public static int[][] rgbRows() {
		int[][] rows = new int[5][36];
		for (int h = 0; h < 5; h++) {
			for (int w = 0; w < 12; w++) {
				rows[h][w*3] = w * 20;
				rows[h][w*3 + 1] = h * 50;
				rows[h][w*3 + 2] = 200;
			}
		}
		return rows;
	}

	// An RGBA tile, width 800 and height 2: per row a transparent, a half-transparent and an opaque
	// run, each longer than 255 pixels; the source alpha lies between the three levels.
	public static int[][] rgbaRows() {
		int[][] rows = new int[2][800*4];
		for (int h = 0; h < 2; h++) {
			for (int w = 0; w < 800; w++) {
				// w / 267 gives runs of 267, 267 and 266 pixels, and adding h shifts them: pixel
				// 300 has alpha 100 on row 0 and 230 on row 1.
				int run = (w / 267 + h) % 3;
				rows[h][w*4] = 255;
				// Green rises by 30 every 100 pixels, from 0 to 210.
				rows[h][w*4 + 1] = (w / 100) * 30;
				rows[h][w*4 + 2] = h * 100;
				rows[h][w*4 + 3] = new int[] { 60, 100, 230 }[run];
			}
		}
		return rows;
	}
}
