import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		int[][] opaque = Pngs.rgbaRows();
		for (int b = 3; b < opaque[0].length; b += 4) {
			opaque[0][b] = 255;
			opaque[1][b] = 200;
		}
		Pngs.write(new File(folder, "Solid.PNG"), true, opaque);
		new WadWriter().init(folder.getPath());

		Set<String> names = new HashSet<String>();
		try (DataInputStream in = new DataInputStream(new FileInputStream(new File(temp.getRoot(), "tiles.WAD")))) {
			in.skipBytes(400);
			assertEquals(3, readInt(in));
			in.skipBytes(3 * (512 + 13));
			assertEquals(3, readInt(in));
			for (int i = 0; i < 3; i++) {
				byte[] header = new byte[64];
				in.readFully(header);
				String name = new String(header, 0, 32).trim();
				names.add(name);
				int size = intAt(header, 32);
				int height = intAt(header, 48);
				int width = intAt(header, 52);
				assertEquals(8, header[56]);
				if (name.endsWith(".BMP")) {
					assertEquals(height * (width + 2) + 1, size);
					in.skipBytes(size);
				} else {
					in.skipBytes(size);
					assertEquals(height * 4 + 12, readInt(in));
					in.skipBytes(height * 4 + 12);
				}
				assertEquals(i, readInt(in));
			}
			assertEquals(-1, in.read());
		}
		assertEquals(Set.of("BANDS.BMP", "glass.RLE", "Solid.BMP"), names);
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
		Console.run("N\n", () -> new WadWriter().init(folder.getPath()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(wad.toPath()));
	}

	private static int readInt(DataInputStream in) throws IOException {
		byte[] bytes = new byte[4];
		in.readFully(bytes);
		return intAt(bytes, 0);
	}

	private static int intAt(byte[] bytes, int offset) {
		return (bytes[offset] & 0xFF) | (bytes[offset+1] & 0xFF) << 8 | (bytes[offset+2] & 0xFF) << 16 | (bytes[offset+3] & 0xFF) << 24;
	}
}
