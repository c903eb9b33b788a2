/*
 * Builds a two-tile WAD with WadWriter, then drives Main.main with menu choice 1 and two paths,
 * one of them missing, and compares the PNGs extracted into TILES.WAD.files with the source rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractWadTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void extractsTheTilesOfAWadTheProgramMadeBesideIt() throws Exception {
		File folder = temp.newFolder("TILES");
		Pngs.write(new File(folder, "BANDS.png"), false, Pngs.rgbRows());
		Pngs.write(new File(folder, "GLASS.png"), true, Pngs.rgbaRows());
		new WadWriter().init(folder.getPath());
		File wad = new File(temp.getRoot(), "TILES.WAD");
		String missing = new File(temp.getRoot(), "NONE.WAD").getPath();

		// Main's Scanner reads System.in once, when Main is loaded: this class runs in a JVM of its own.
		String out = Console.run("1\n", () -> Main.main(new String[] { missing, wad.getPath() }));
		assertTrue(out.contains("File not found: NONE.WAD"));
		assertTrue(out.contains("Extracting TILES.WAD [2/2]...done!"));

		File extracted = new File(temp.getRoot(), "TILES.WAD.files");
		assertSame(Pngs.rgbRows(), new File(extracted, "BANDS.png"), 3);
		assertSame(Pngs.rgbaRows(), new File(extracted, "GLASS.png"), 4);
	}

	/**
	 * Alpha is expected on three levels: below 85 gives 0, above 170 gives 255, else 127, so 60,
	 * 100 and 230 become 0, 127 and 255. The colour of transparent pixels is ignored, and other
	 * channels may differ by up to 8.
	 */
	private static void assertSame(int[][] source, File png, int channels) {
		int[][] rows = Pngs.read(png);
		assertEquals(source.length, rows.length);
		for (int h = 0; h < source.length; h++) {
			assertEquals(source[h].length, rows[h].length);
			// Steps one pixel at a time; channels is 3 for RGB rows and 4 for RGBA rows.
			for (int b = 0; b < source[h].length; b += channels) {
				if (channels == 4) {
					int alpha = source[h][b+3] < 85 ? 0 : source[h][b+3] > 170 ? 255 : 127;
					assertEquals(alpha, rows[h][b+3]);
					if (alpha == 0) {
						continue;
					}
				}
				for (int c = 0; c < 3; c++) {
					assertFalse("pixel " + b / channels + " of row " + h, Math.abs(source[h][b+c] - rows[h][b+c]) > 8);
				}
			}
		}
	}
}
