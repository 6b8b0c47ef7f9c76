/*
 * Checks BmpReader against BMP files made by the ImageIO writer, using ImageIO's own decoding of
 * the same bytes as the expected pixels, and against RLE8 files built by hand. The first test
 * covers 1-, 4- and 8-bit palettes, 555 and 565, 24-bit, bitfields, both RLE kinds and a top-down
 * file. The second covers delta records, data that stops mid-row, a region of interest and a
 * single-channel producer.
 */
package com.cytania.reader.bmp;

import static org.junit.Assert.*;

import com.cytania.reader.ImageReader;
import com.cytania.reader.ReaderFactory;
import com.cytania.reader.TestImages;
import com.cytania.uio.RandomAccessFactory;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.bmp.BMPImageWriteParam;

import org.junit.Test;

public class BmpReaderTest {

    /**
     * When bits is above 0, a palette of 1 << bits entries is built. The top-left 6 x 3 block is
     * set to 1 and the rest is filled from a fixed seed, so every run produces the same image.
     */
    static BufferedImage image(int type, int bits) {
        BufferedImage img;
        if (bits > 0) {
            int n = 1 << bits;
            byte[] r = new byte[n], g = new byte[n], b = new byte[n];
            for (int i = 0; i < n; i++) {
                r[i] = (byte) (i * 37);
                g[i] = (byte) (255 - i * 11);
                b[i] = (byte) (i * 3);
            }
            img = new BufferedImage(13, 7, type, new IndexColorModel(bits, n, r, g, b));
        } else {
            img = new BufferedImage(13, 7, type);
        }
        Random random = new Random(5);
        for (int y = 0; y < 7; y++)
            for (int x = 0; x < 13; x++)
                for (int c = 0; c < img.getRaster().getNumBands(); c++)
                    img.getRaster().setSample(x, y, c, y < 3 && x < 6 ? 1 : random.nextInt(1 << img.getSampleModel().getSampleSize(c)));
        return img;
    }

    static byte[] bmp(BufferedImage img, String compression) throws IOException {
        ImageWriter w = ImageIO.getImageWritersByFormatName("bmp").next();
        ImageWriteParam p = w.getDefaultWriteParam();
        if (compression != null) {
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionType(compression);
        }
        return TestImages.encode(w, new IIOImage(img, null, null), p);
    }

    static int[] oracle(byte[] file) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
        // ImageIO decodes the same bytes, so its ARGB values serve as the expected ones.
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    @Test
    public void decodesEveryDepthAndRle() throws IOException {
        Object[][] cases = { { image(BufferedImage.TYPE_BYTE_BINARY, 1), null },
                { image(BufferedImage.TYPE_BYTE_BINARY, 4), null }, { image(BufferedImage.TYPE_BYTE_INDEXED, 8), null },
                { image(BufferedImage.TYPE_USHORT_555_RGB, 0), null }, { image(BufferedImage.TYPE_USHORT_565_RGB, 0), null },
                { image(BufferedImage.TYPE_INT_RGB, 0), null }, { image(BufferedImage.TYPE_INT_RGB, 0), "BI_BITFIELDS" },
                { image(BufferedImage.TYPE_BYTE_INDEXED, 8), "BI_RLE8" }, { image(BufferedImage.TYPE_BYTE_BINARY, 4), "BI_RLE4" } };
        for (Object[] c : cases) {
            byte[] file = bmp((BufferedImage) c[0], (String) c[1]);
            ImageReader r = ReaderFactory.createReader(TestImages.write(file, ".bmp"));
            assertTrue(r instanceof BmpReader);
            assertEquals(13, r.getWidth(0));
            assertArrayEquals(((BufferedImage) c[0]).getType() + " " + c[1], oracle(file), (int[]) r.getAsArray(0, true));
        }
        BMPImageWriteParam topDown = new BMPImageWriteParam();
        topDown.setTopDown(true);
        BufferedImage img = image(BufferedImage.TYPE_INT_RGB, 0);
        byte[] file = TestImages.encode(ImageIO.getImageWritersByFormatName("bmp").next(), new IIOImage(img, null, null), topDown);
        // The top-down file is checked against the source image itself rather than against
        // ImageIO's decoding.
        assertArrayEquals(img.getRGB(0, 0, 13, 7, null, 0, 13), (int[]) new BmpReader(RandomAccessFactory.createRO(file)).getAsArray(0, true));
    }

    /** an 8-bit RLE BMP of w x h with a grey palette */
    static byte[] rle8(int w, int h, int... codes) {
        byte[] data = new byte[codes.length];
        for (int i = 0; i < codes.length; i++)
            data[i] = (byte) codes[i];
        // 54 bytes of headers and 1024 of palette: 256 entries of blue, green, red and a zero
        // byte, each colour set to i, so index i shows grey i.
        ByteBuffer b = ByteBuffer.allocate(54 + 1024 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        // File header: "BM", the total size, a reserved zero, then the offset of the pixel data,
        // 54 + 1024.
        b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(54 + 1024);
        // Info header of 40 bytes: width, a positive height so rows go bottom up, 1 plane, 8 bits,
        // compression 1 for RLE8, the data size, zero resolutions and 256 colours.
        b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 8).putInt(1).putInt(data.length)
                .putInt(0).putInt(0).putInt(256).putInt(0);
        for (int i = 0; i < 256; i++)
            b.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
        return b.put(data).array();
    }

    @Test
    public void rleDeltaTruncationRoiAndChannel() throws IOException {
        // bottom row: 4 x 10; delta (1, 1); then 2 x 20 on the top row from x 5
        byte[] delta = rle8(8, 2, 4, 10, 0, 2, 1, 1, 2, 20, 0, 1);
        // The output starts with the top row, so the top row fills p[0] to p[7] and the bottom row
        // fills p[8] to p[15].
        int[] p = (int[]) new BmpReader(RandomAccessFactory.createRO(delta)).getAsArray(0, true);
        int[] top = new int[8];
        Arrays.fill(top, 0xFF000000);
        top[5] = top[6] = 0xFF141414;
        assertArrayEquals(top, Arrays.copyOf(p, 8));
        assertEquals(0xFF0A0A0A, p[8 + 3]);
        // Pixel x 4 of the bottom row lies after the run of 4 and is never written, so it comes
        // out black.
        assertEquals(0xFF000000, p[8 + 4]);

        // Eight pixels of 7 fill the bottom row and 00 00 ends it. A lone 3 is then followed by
        // the end of the data, which ends the bitmap, so the bottom row lands in output row 3.
        byte[] cut = rle8(8, 4, 8, 7, 0, 0, 3);
        int[] q = (int[]) new BmpReader(RandomAccessFactory.createRO(cut)).getAsArray(0, true);
        assertEquals(0xFF070707, q[3 * 8 + 7]);
        assertEquals(0xFF000000, q[0]);

        byte[] file = bmp(image(BufferedImage.TYPE_INT_RGB, 0), null);
        int[] all = oracle(file);
        BmpReader r = new BmpReader(RandomAccessFactory.createRO(file));
        r.setROI(0, new Rectangle(2, 3, 5, 3));
        TestImages.Pixels roi = TestImages.produce(r.getProducer(0));
        assertEquals(5, roi.width);
        // The region starts at x 2, y 3, so its pixel (4, 2) is pixel (6, 5) of the image, index 5
        // * 13 + 6.
        assertEquals(all[5 * 13 + 6], roi.at(4, 2));
        TestImages.Pixels green = TestImages.produce(new BmpReader(RandomAccessFactory.createRO(file)).getProducer(0, 1));
        // Channel 1 is green: pixel (7, 1) is index 1 * 13 + 7 = 20, and its green byte repeated
        // in all three colour bytes gives the expected grey.
        assertEquals(0xFF000000 | (all[20] >> 8 & 0xFF) * 0x10101, green.at(7, 1));
    }
}
