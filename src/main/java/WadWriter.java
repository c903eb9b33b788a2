/*
 * Converts every PNG in a folder into a palette-indexed tile and writes all the tiles into one WAD
 * file. init collects the tiles by passing each PNG to quantize, which reads the rows through PNGJ
 * and packs the pixels into ints. It then builds an octree palette with one index byte per pixel
 * and chooses a masked tile only when some alpha is below opaque. writeWad then writes the colour
 * tables of all the tiles first and their tile data second, both in list order.
 */
import ar.com.hjg.pngj.ImageLineHelper;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngReader;
import com.jhlabs.image.OctTreeQuantizer;
import com.jhlabs.image.Quantizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.stream.IntStream;

public class WadWriter {

    /**
     * Leaves the mask all zero for images with no alpha. The mask is only consulted when channels
     * is 4.
     */
    private Tile quantize(File file) {

        PngReader pngr = new PngReader(file);
        String filename = file.getName();
        int width       = pngr.imgInfo.cols;
        int height      = pngr.imgInfo.rows;
        var plte        = pngr.getMetadata().getPLTE();
        var trns        = pngr.getMetadata().getTRNS();
        boolean indexed = pngr.imgInfo.indexed;
        // An indexed image with a tRNS chunk is treated as RGBA, because palette2rgb is given trns
        // and so emits four samples per pixel.
        int channels    = (pngr.imgInfo.alpha || (indexed && trns != null)) ? 4 : 3;
        // Samples per pixel in a row: a palette row is expanded to RGB or RGBA, and grey has one
        // sample (step 0) for red, green and blue.
        int samples     = indexed ? channels : pngr.imgInfo.channels;
        int step        = pngr.imgInfo.greyscale ? 0 : 1;
        int[] bitmap    = new int[height*width];
        int[] mask      = new int[height*width];

        for (int h = 0; h < height; h++) {
            var line = (ImageLineInt)pngr.readRow(h);
            ImageLineHelper.scaleUp(line); // grey of 1, 2 or 4 bits to 0-255
            var unpacked = indexed ? ImageLineHelper.palette2rgb(line, plte, trns, null) : line.getScanline();
            for (int w = 0, b = 0; w < width; w++, b += samples) {
                // Packs red into the low byte, then green, then blue, so R=0x12, G=0x34, B=0x56
                // gives 0x563412. The stride b steps by the samples per pixel, alpha last.
                int rgb = (unpacked[b] + (unpacked[b+step] << 8) + (unpacked[b+2*step] << 16));
                bitmap[h*width+w] = rgb;
                if (channels == 4) {
                    // reduce alpha to three levels: transparent, half, opaque
                    int alpha = unpacked[b+samples-1];
                    // The thresholds split 0-255 into thirds. For example, 60 becomes 0, 100
                    // becomes 127 and 200 becomes 255.
                    if (alpha < 85) {
                        alpha = 0;
                    } else if (alpha > 170) {
                        alpha = 255;
                    } else {
                        alpha = 127;
                    }
                    mask[h*width+w] = alpha;
                }
            }
        }
        pngr.end();

        Quantizer quantizer = new OctTreeQuantizer();
        // The palette is built from the full packed bitmap, so alpha plays no part in choosing
        // colours.
        quantizer.addPixels(bitmap, 0, bitmap.length);
        var palette = quantizer.buildColorTable();
        var colorTable = new ColorTable(palette);

        byte[] indices = new byte[height*width];

        for (int i = 0; i < bitmap.length; i++) {
            // The byte cast keeps the low eight bits, so an index of 200 is stored as the byte
            // 0xC8.
            indices[i] = (byte)quantizer.getIndexForColor(bitmap[i]);
        }

        if (channels == 3) {
            return new IndexedBmp(filename, width, height, indices, colorTable);
        }

        // ELSE: handle channels == 4 ...
        int sum = IntStream.of(mask).sum();
        if (sum == width*height*255) {
            // Fully opaque, so no mask is needed
            return new IndexedBmp(filename, width, height, indices, colorTable);
        }
        // We have a mask to store as well... 
        return new IndexedRle(filename, width, height, indices, mask, colorTable);
    }

    /**
     * Layout: 400 zero bytes, then the tile count. Each colour table follows in RGB565 with 13
     * zero bytes after it. Then the count comes again, and each tile's data is followed by its
     * list position. For an existing file, any answer not starting with Y returns without writing.
     */
    private void writeWad(String wadFilename, List<Tile>tileList) {
        File f = new File(wadFilename);
        if (f.exists()) {
            System.out.print("File aready exists!\nDo you want to overwrite it? (Y)ES / (N)O: ");
            Scanner sc = new Scanner(System.in);
            String answer = sc.next().toUpperCase();
            // Closing this Scanner also closes System.in, so no later console input can be read.
            sc.close();
            if (answer.charAt(0) != 'Y') {
                return;
            }
        }
        FileOutputStream stream = null;
        try {
            int numTiles = tileList.size();
            stream = new FileOutputStream(wadFilename);
            stream.write(new byte[400]); // pad by 400 bytes at start of the file
            stream.write(Helper.intToByteArray(numTiles));

            for (int i = 0; i < numTiles; i++) {
                var t = tileList.get(i);
                ColorTable colorTable = t.getColorTable();
                stream.write(colorTable.toByteArray(ColorTable.PixelFormat.RGB565));
                stream.write(new byte[13]);
            }
            stream.write(Helper.intToByteArray(numTiles));
            for (int i = 0; i < numTiles; i++) {
                Tile t = tileList.get(i);
                stream.write(t.getWadTile());
                // The int written here is the tile's zero-based position in tileList.
                stream.write(Helper.intToByteArray(i));
            }
        } catch(FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // A failure while closing is ignored, so writeWad returns normally either way.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch(IOException e) {}
        }
    }

    public void init(String inputFolderName) {
        List<Tile> tileList = new ArrayList<Tile>();
        File inputFolder = new File(inputFolderName);
        if (!inputFolder.exists()) {
            System.out.println("Error: File not found!");
            return;
        }
        File[] files = inputFolder.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (files == null) {
            System.out.println("No PNG files found!");
            return;
        }
        for (File f : files) {
            String name = f.getName().toUpperCase();
            // The length check rejects a file named just ".png". The upper-casing lets ".png" and
            // ".Png" match too.
            if (name.length() > 4 && name.endsWith(".PNG")) {
                tileList.add(quantize(f));
            }
        }
        if (tileList.size() == 0) {
            System.out.println("No PNG files found!");
            return;
        }
        inputFolderName = inputFolder.getPath(); // drops a trailing separator, so "MAPS/" gives "MAPS.WAD"
        // Strips a ".WAD.FILES" suffix, so a folder "LEVEL.WAD.FILES" is written back as
        // "LEVEL.WAD". Requiring more than 10 characters leaves a non-empty base name.
        if (inputFolderName.length() > 10 && inputFolderName.toUpperCase().endsWith(".WAD.FILES")) {
            inputFolderName = inputFolderName.substring(0, inputFolderName.length()-10);
        }
        writeWad(inputFolderName + ".WAD", tileList);
    }

}
