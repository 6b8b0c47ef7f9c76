/*
 * Round-trips images through ImageIO's PNG writer and checks PngReader's ARGB output. images()
 * builds one 13 x 7 image for each PNG colour type and bit depth, filled with seeded random
 * samples, and expected() turns their rasters into the ARGB the reader must return, keeping only
 * the high byte of 16-bit samples. Each image is written with and without interlacing and must
 * match exactly. Further tests cover size, channel count, half-size output, channel selection,
 * region of interest and the aborted status on a truncated file.
 */
package com.cytania.reader.png;

import static org.junit.Assert.*;

import com.cytania.reader.ImageReader;
import com.cytania.reader.ReaderFactory;
import com.cytania.reader.TestImages;

import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.*;
import java.io.IOException;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import org.junit.Test;

public class PngReaderTest {

    /**
     * Palette with 2^bits entries; grey palettes ramp equally, e.g. 0, 85, 170, 255 for 2 bits,
     * while colour ones invert green and wrap blue as i * 37.
     */
    static BufferedImage binary(int bits, boolean grey) {
        int n = 1 << bits;
        byte[] r = new byte[n], g = new byte[n], b = new byte[n];
        for (int i = 0; i < n; i++) {
            int v = i * 255 / (n - 1);
            r[i] = (byte) v;
            g[i] = (byte) (grey ? v : 255 - v);
            b[i] = (byte) (grey ? v : i * 37);
        }
        return new BufferedImage(13, 7, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(bits, n, r, g, b));
    }

    /**
     * Not premultiplied; alpha decides between translucent and opaque, and type picks 8- or 16-bit
     * samples.
     */
    static BufferedImage component(int cs, boolean alpha, int type) {
        ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(cs), alpha, false,
                alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, type);
        return new BufferedImage(cm, cm.createCompatibleWritableRaster(13, 7), false, null);
    }

    /** every colour type and depth, each 13 x 7 */
    static BufferedImage[] images() {
        // Fifteen images; index 7 is the 3-byte BGR one used by the truncation test.
        BufferedImage[] all = { new BufferedImage(13, 7, BufferedImage.TYPE_BYTE_BINARY), binary(2, true),
                binary(4, true), new BufferedImage(13, 7, BufferedImage.TYPE_BYTE_GRAY),
                new BufferedImage(13, 7, BufferedImage.TYPE_USHORT_GRAY),
                component(ColorSpace.CS_GRAY, true, DataBuffer.TYPE_BYTE),
                component(ColorSpace.CS_GRAY, true, DataBuffer.TYPE_USHORT),
                new BufferedImage(13, 7, BufferedImage.TYPE_3BYTE_BGR),
                component(ColorSpace.CS_sRGB, false, DataBuffer.TYPE_USHORT), binary(1, false), binary(2, false),
                binary(4, false), new BufferedImage(13, 7, BufferedImage.TYPE_BYTE_INDEXED),
                new BufferedImage(13, 7, BufferedImage.TYPE_4BYTE_ABGR),
                component(ColorSpace.CS_sRGB, true, DataBuffer.TYPE_USHORT) };
        // A fixed seed gives the same samples on every run.
        Random random = new Random(7);
        for (BufferedImage img : all) {
            WritableRaster r = img.getRaster();
            for (int y = 0; y < 7; y++)
                for (int x = 0; x < 13; x++)
                    for (int b = 0; b < r.getNumBands(); b++)
                        r.setSample(x, y, b, random.nextInt(1 << r.getSampleModel().getSampleSize(b)));
        }
        return all;
    }

    /** ARGB from the raster's samples; 16-bit samples keep their high byte */
    static int[] expected(BufferedImage img) {
        Raster r = img.getRaster();
        ColorModel cm = img.getColorModel();
        int[] out = new int[13 * 7];
        for (int i = 0; i < out.length; i++) {
            int x = i % 13, y = i / 13;
            // Indexed images map the index sample through the palette, alpha included.
            if (cm instanceof IndexColorModel) {
                out[i] = cm.getRGB(r.getSample(x, y, 0));
                continue;
            }
            // shift is 8 for 16-bit samples and 0 for 8-bit ones.
            int shift = r.getSampleModel().getSampleSize(0) - 8;
            int[] s = new int[4];
            for (int b = 0; b < r.getNumBands(); b++)
                s[b] = r.getSample(x, y, b) >> shift;
            // Grey images have one or two bands, with alpha in band 1; colour keeps alpha in band
            // 3.
            boolean grey = r.getNumBands() < 3;
            int a = cm.hasAlpha() ? s[grey ? 1 : 3] : 255;
            out[i] = grey ? a << 24 | s[0] << 16 | s[0] << 8 | s[0] : a << 24 | s[0] << 16 | s[1] << 8 | s[2];
        }
        return out;
    }

    public static byte[] png(BufferedImage img, boolean interlaced) throws IOException {
        ImageWriter w = ImageIO.getImageWritersByFormatName("png").next();
        ImageWriteParam p = w.getDefaultWriteParam();
        // MODE_DEFAULT lets the writer use Adam7 interlacing; MODE_DISABLED writes rows in order.
        p.setProgressiveMode(interlaced ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
        return TestImages.encode(w, new IIOImage(img, null, null), p);
    }

    @Test
    public void decodesEveryTypeAndDepthPlainAndInterlaced() throws IOException {
        BufferedImage[] images = images();
        for (int i = 0; i < images.length; i++) {
            for (boolean interlaced : new boolean[] { false, true }) {
                byte[] file = png(images[i], interlaced);
                // Byte 28 is the IHDR interlace method: 8 signature + 4 length + 4 type + 12 bytes
                // of size, depth, colour type, compression and filter.
                assertEquals(interlaced ? 1 : 0, file[28]);
                ImageReader r = ReaderFactory.createReader(TestImages.write(file, ".png"));
                assertTrue(r instanceof PngReader);
                assertArrayEquals("image " + i + " interlaced " + interlaced, expected(images[i]),
                        (int[]) r.getAsArray(0, true));
            }
        }
    }

    @Test
    public void sizeRoiLodAndChannel() throws IOException {
        // Each pixel stores red x, green y and blue x + y, so positions can be checked from
        // values.
        BufferedImage img = new BufferedImage(13, 7, BufferedImage.TYPE_4BYTE_ABGR);
        for (int y = 0; y < 7; y++)
            for (int x = 0; x < 13; x++)
                img.setRGB(x, y, 0xFF000000 | x << 16 | y << 8 | (x + y));
        PngReader r = new PngReader(com.cytania.uio.RandomAccessFactory.createRO(png(img, false)));
        assertEquals(13, r.getWidth(0));
        assertEquals(7, r.getHeight(0));
        assertEquals(4, r.getChannelCount(0));
        assertEquals(1, r.getImageCount());

        // Producer argument 1 here halves the size, rounding up: 13 x 7 becomes 7 x 4.
        TestImages.Pixels half = TestImages.produce(r.getProducer(0, 1));
        assertEquals(7, half.width);
        assertEquals(4, half.height);
        // Output (6, 3) is source pixel (12, 6): red 12, green 6, blue 18.
        assertEquals(0xFF000000 | 12 << 16 | 6 << 8 | 18, half.at(6, 3));

        PngImageProducer green = (PngImageProducer) r.getProducer(0);
        green.setChannelToRead(1);
        // Green at (3, 5) is y = 5, sent as grey 0xFF050505.
        assertEquals(0xFF050505, TestImages.produce(green).at(3, 5));

        r.setROI(0, new Rectangle(1, 2, 3, 2));
        TestImages.Pixels roi = TestImages.produce(r.getProducer(0));
        assertEquals(3, roi.width);
        assertEquals(2, roi.height);
        // Region (1, 2, 3, 2) starts at source (1, 2), and its (2, 1) is source (3, 3).
        assertEquals(0xFF000000 | 1 << 16 | 2 << 8 | 3, roi.at(0, 0));
        assertEquals(0xFF000000 | 3 << 16 | 3 << 8 | 6, roi.at(2, 1));
    }

    @Test
    public void truncatedFileAborts() throws IOException {
        BufferedImage img = images()[7];
        byte[] file = png(img, false);
        // Cutting 60 bytes drops the 12-byte IEND chunk and the end of the data before it.
        byte[] cut = java.util.Arrays.copyOf(file, file.length - 60);
        TestImages.Pixels p = TestImages.produce(new PngReader(com.cytania.uio.RandomAccessFactory.createRO(cut)).getProducer(0));
        assertEquals(ImageConsumer.IMAGEABORTED, p.status);
    }
}
