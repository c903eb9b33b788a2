/*
 * Checks what WadWriter.init makes from a folder of PNG files: the WAD lands beside the folder, so
 * tiles.WAD.files yields tiles.WAD and mixed yields mixed.WAD. The layout is walked with
 * WadReader.readInt, colours are checked by extracting with readWad, and console text comes
 * through Console.run.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.PngWriter;
import ar.com.hjg.pngj.chunks.PngChunkPLTE;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateWadTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void writesTheWadLayoutBesideTheFolder() throws IOException {
		File folder = temp.newFolder("tiles.WAD.files");
		Pngs.write(new File(folder, "BANDS.png"), false, Pngs.rgbRows());
		Pngs.write(new File(folder, "glass.png"), true, Pngs.rgbaRows());
		// Alpha 255 on row 0 and 200 on row 1 must both count as opaque, so this RGBA file is
		// expected as Solid.BMP; the upper-case .PNG extension is still picked up.
		int[][] opaque = Pngs.rgbaRows();
		for (int b = 3; b < opaque[0].length; b += 4) {
			opaque[0][b] = 255;
			opaque[1][b] = 200;
		}
		Pngs.write(new File(folder, "Solid.PNG"), true, opaque);
		new WadWriter().init(folder.getPath());

		Set<String> names = new HashSet<String>();
		try (DataInputStream in = new DataInputStream(new FileInputStream(new File(temp.getRoot(), "tiles.WAD")))) {
			WadReader wad = new WadReader(in);
			// The leading 400 bytes and the 525-byte block per tile are skipped unchecked; only
			// the two tile counts are asserted.
			in.skipBytes(400);
			assertEquals(3, wad.readInt());
			in.skipBytes(3 * (512 + 13));
			assertEquals(3, wad.readInt());
			for (int i = 0; i < 3; i++) {
				byte[] nameBytes = new byte[32];
				in.readFully(nameBytes);
				// Names are padded to 32 bytes; trim drops the padding because NUL sorts below
				// space.
				String name = new String(nameBytes).trim();
				names.add(name);
				int size = wad.readInt();
				in.skipBytes(12);
				int height = wad.readInt();
				int width = wad.readInt();
				assertEquals(8, wad.readInt());
				in.skipBytes(4 + size);
				// For BMP entries the size covers the pixel data: BANDS is 12 by 5, so 5 * (12 +
				// 2) + 1 = 71. Other entries add a table of height * 4 + 12 bytes, which is 20 for
				// the two-row glass tile.
				if (name.endsWith(".BMP")) {
					assertEquals(height * (width + 2) + 1, size);
				} else {
					assertEquals(height * 4 + 12, wad.readInt());
					in.skipBytes(height * 4 + 12);
				}
				// Each entry closes with its position, 0 to 2.
				assertEquals(i, wad.readInt());
			}
			// Nothing may follow the last entry.
			assertEquals(-1, in.read());
		}
		// A set, so entry order is not asserted; stems keep their case while the extension becomes
		// BMP or RLE.
		assertEquals(Set.of("BANDS.BMP", "glass.RLE", "Solid.BMP"), names);
	}

	@Test
	public void readsGreyAndPalettePngsFromAFolderGivenWithASeparator() throws IOException {
		File folder = temp.newFolder("mixed");
		PngWriter grey = new PngWriter(new File(folder, "grey.png"), new ImageInfo(2, 1, 8, true, true, false));
		grey.writeRowInt(new int[] { 90, 0, 200, 255 });
		grey.end();
		PngWriter pal = new PngWriter(new File(folder, "pal.png"), new ImageInfo(3, 1, 8, false, false, true));
		PngChunkPLTE plte = pal.getMetadata().createPLTEChunk();
		plte.setNentries(2);
		plte.setEntry(0, 255, 0, 0);
		plte.setEntry(1, 0, 0, 255);
		pal.getMetadata().createTRNSChunk().setPalletteAlpha(new int[] { 255, 0 });
		pal.writeRowInt(new int[] { 0, 1, 0 });
		pal.end();
		// A trailing separator must not change the WAD name.
		new WadWriter().init(folder.getPath() + File.separator);

		File out = temp.newFolder("out");
		try (DataInputStream in = new DataInputStream(new FileInputStream(new File(temp.getRoot(), "mixed.WAD")))) {
			new WadReader(in).readWad(out.getPath() + File.separator);
		}
		// Grey 90 with alpha 0 comes back as all zeros; opaque grey 200 comes back as 206, 202,
		// 206.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 206, 202, 206, 255 }, Pngs.read(new File(out, "grey.png"))[0]);
		// Palette entry 1 has alpha 0 in tRNS, so the middle pixel is expected as zeros between
		// two opaque reds.
		assertArrayEquals(new int[] { 255, 0, 0, 255, 0, 0, 0, 0, 255, 0, 0, 255 }, Pngs.read(new File(out, "pal.png"))[0]);
	}

	@Test
	public void reportsAMissingOrEmptyFolderAndKeepsAWadOnNo() throws IOException {
		String missing = new File(temp.getRoot(), "none").getPath();
		assertTrue(Console.run("", () -> new WadWriter().init(missing)).contains("Error: File not found!"));
		String empty = temp.newFolder("empty").getPath();
		assertTrue(Console.run("", () -> new WadWriter().init(empty)).contains("No PNG files found!"));

		File folder = temp.newFolder("keep");
		Pngs.write(new File(folder, "BANDS.png"), false, Pngs.rgbRows());
		File wad = temp.newFile("keep.WAD");
		Files.write(wad.toPath(), new byte[] { 1, 2, 3 });
		// Answering N while keep.WAD exists must leave its three bytes untouched.
		Console.run("N\n", () -> new WadWriter().init(folder.getPath()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(wad.toPath()));
	}
}
