/*
 * Checks the JPEG decoder against ImageIO's own decode of files that ImageIO writes. The helpers
 * build a gradient picture, encode it with a chosen quality, optional restart interval and
 * optional 4:4:4 sampling, and measure the largest per-channel gap between both decodes. The tests
 * cover grey and colour baseline files, repeated production from one producer, regions of
 * interest, reduced-size decoding, single-channel output, swapped AC tables and the estimated
 * quality. Each colour channel is compared within a small tolerance, and regions are compared
 * exactly against the reader's own full decode.
 */
package com.cytania.reader.jpeg;

import static org.junit.Assert.*;

import com.cytania.reader.ImageReader;
import com.cytania.reader.ReaderFactory;
import com.cytania.reader.TestImages;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.Test;
import org.w3c.dom.NodeList;

public class JpegReaderTest {

    /**
     * Red rises with x, green with y, and blue wraps every 64 steps of x + y, so neighbouring
     * blocks differ; for w = 37 the last column has red 36 * 255 / 37 = 248.
     */
    public static BufferedImage picture(int type, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, type);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, 0xFF000000 | (x * 255 / w) << 16 | (y * 255 / h) << 8 | ((x + y) * 4 & 0xFF));
        return img;
    }

    /** writes img as JPEG; restart interval and 4:4:4 when asked */
    public static byte[] jpeg(BufferedImage img, float quality, int restart, boolean full) throws IOException {
        // Takes the first JPEG writer that ImageIO lists.
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam p = w.getDefaultWriteParam();
        // setCompressionQuality throws unless the mode is explicit, so the mode must be set first.
        p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        p.setCompressionQuality(quality);
        IIOMetadata meta = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), p);
        // Edits the writer's default metadata in the native JPEG tree so that markers can be added
        // and sampling changed before writing.
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_jpeg_image_1.0");
        IIOMetadataNode seq = (IIOMetadataNode) root.getElementsByTagName("markerSequence").item(0);
        // With restart 0 no DRI node is added, so the file has no restart markers.
        if (restart > 0) {
            IIOMetadataNode dri = new IIOMetadataNode("dri");
            dri.setAttribute("interval", String.valueOf(restart));
            // The DRI node goes at the front of the marker sequence.
            seq.insertBefore(dri, seq.getFirstChild());
        }
        if (full) {
            // Setting both factors to 1 on every component removes chroma subsampling; a grey
            // image has one component, so there this changes nothing.
            NodeList specs = root.getElementsByTagName("componentSpec");
            for (int i = 0; i < specs.getLength(); i++) {
                ((IIOMetadataNode) specs.item(i)).setAttribute("HsamplingFactor", "1");
                ((IIOMetadataNode) specs.item(i)).setAttribute("VsamplingFactor", "1");
            }
        }
        // The edited tree replaces the metadata that is passed with the image.
        meta.setFromTree("javax_imageio_jpeg_image_1.0", root);
        return TestImages.encode(w, new IIOImage(img, null, meta), p);
    }

    /** largest channel difference between our decode and ImageIO's */
    static int maxError(byte[] file, int[] argb) throws IOException {
        // ImageIO's decode is the reference; its size drives the loop, so argb must hold at least
        // width * height values in row order.
        BufferedImage ref = ImageIO.read(new ByteArrayInputStream(file));
        int max = 0;
        for (int y = 0; y < ref.getHeight(); y++)
            for (int x = 0; x < ref.getWidth(); x++) {
                // grey from the raster: getRGB would convert it from linear grey
                int a = ref.getRaster().getNumBands() == 1 ? 0xFF000000 | ref.getRaster().getSample(x, y, 0) * 0x10101
                        : ref.getRGB(x, y);
                // For a = 0xFF102030 and b = 0xFF12201F the channel gaps are 0, 2, 0 and 17, so
                // max becomes 17 unless it is already larger.
                int b = argb[y * ref.getWidth() + x];
                // alpha too: a row never sent stays 0
                for (int s = 0; s < 32; s += 8)
                    max = Math.max(max, Math.abs((a >> s & 0xFF) - (b >> s & 0xFF)));
            }
        return max;
    }

    /** exchanges the AC Huffman table ids 0 and 1 in every DHT and in the SOS */
    static byte[] swapAcTables(byte[] file) {
        // Works on a copy, so the caller's bytes stay unchanged.
        byte[] b = file.clone();
        // p starts past the 2-byte start marker; each segment is FF, a type byte and a big-endian
        // length that counts itself, so a length of 0x0043 puts the next marker at p + 69.
        for (int p = 2, end;; p = end) {
            end = p + 2 + ((b[p + 2] & 0xFF) << 8 | b[p + 3] & 0xFF);
            // 0xC4 marks a DHT segment, which can hold several tables back to back.
            if ((b[p + 1] & 0xFF) == 0xC4)
                for (int t = p + 4; t < end;) {
                    int n = 0;
                    for (int i = 1; i <= 16; i++)
                        n += b[t + i] & 0xFF;
                    // A high nibble of 1 marks an AC table; XOR with 1 turns id 0 into 1 and 1
                    // into 0.
                    if ((b[t] & 0xF0) == 0x10)
                        b[t] ^= 1;
                    t += 17 + n;
                }
            // 0xDA marks SOS; byte p + 4 is the component count and each component has an id byte
            // followed by a selector byte whose low nibble picks the AC table.
            if ((b[p + 1] & 0xFF) == 0xDA) {
                for (int c = 0; c < b[p + 4]; c++)
                    b[p + 6 + 2 * c] ^= 1;
                // Returns at the scan header because entropy-coded data follows and is not walked.
                return b;
            }
        }
    }

    @Test
    public void decodesGreyAndColourBaseline() throws IOException {
        // 37 x 21 is not a multiple of 8, so the right and bottom blocks are only partly covered.
        byte[] grey = jpeg(picture(BufferedImage.TYPE_BYTE_GRAY, 37, 21), 0.9f, 0, false);
        // The reader is chosen from the file written with a .jpg ending.
        ImageReader r = ReaderFactory.createReader(TestImages.write(grey, ".jpg"));
        assertTrue(r instanceof JpegReader);
        assertEquals(37, r.getWidth(0));
        assertEquals(1, r.getChannelCount(0));
        int[] px = (int[]) r.getAsArray(0, true);
        assertTrue(maxError(grey, px) <= 1);
        // a second production resends the cached rows, also of a region
        ImageProducer once = r.getProducer(0);
        TestImages.produce(once);
        TestImages.Pixels again = TestImages.produce(once);
        assertEquals(ImageConsumer.STATICIMAGEDONE, again.status);
        assertArrayEquals(px, again.argb);
        r.setROI(0, new Rectangle(2, 3, 30, 10));
        once = r.getProducer(0);
        int[] region = TestImages.produce(once).argb;
        assertArrayEquals(region, TestImages.produce(once).argb);
        // The region's first pixel is full-image pixel (2, 3), at index 3 * 37 + 2 = 113.
        assertEquals(px[3 * 37 + 2], region[0]);
        // The extended reader's output keeps all 21 rows, although a 10-row region is set on r.
        assertEquals(21, TestImages.produce(((JpegReader) r).getExtendedReader(e -> { })).height);

        // flat areas: the last byte of a segment still holds whole MCUs
        byte[] black = jpeg(new BufferedImage(24, 16, BufferedImage.TYPE_BYTE_GRAY), 0.75f, 0, false);
        // An all-black image encodes to very short scan data.
        assertTrue(maxError(black, (int[]) new JpegReader(black).getAsArray(0, true)) <= 1);

        // Runs all four combinations of subsampled or 4:4:4 and no restart or restart every 2
        // MCUs; colour allows a gap of 12 per channel.
        for (boolean full : new boolean[] { false, true })
            for (int restart : new int[] { 0, 2 }) {
                byte[] colour = jpeg(picture(BufferedImage.TYPE_INT_RGB, 37, 21), 0.9f, restart, full);
                JpegReader jr = new JpegReader(colour);
                assertEquals(3, jr.getChannelCount(0));
                assertTrue("full " + full + " restart " + restart,
                        maxError(colour, (int[]) jr.getAsArray(0, true)) <= 12);
            }

        // Y takes DC table 0 and AC table 1, Cb and Cr DC 1 and AC 0
        byte[] swapped = swapAcTables(jpeg(picture(BufferedImage.TYPE_INT_RGB, 23, 17), 0.9f, 0, false));
        // Both DHT and SOS are swapped together, so the file stays valid and ImageIO can still
        // serve as the reference.
        assertTrue(maxError(swapped, (int[]) new JpegReader(swapped).getAsArray(0, true)) <= 12);
    }

    @Test
    public void reducedSizeRoiChannelAndQuality() throws IOException {
        // 4:4:4 at 64 x 48 divides evenly by both scale factors below.
        byte[] file = jpeg(picture(BufferedImage.TYPE_INT_RGB, 64, 48), 0.9f, 0, true);
        int[] full = (int[]) new JpegReader(file).getAsArray(0, true);
        for (int s : new int[] { 2, 8 }) {
            // With s = 2 the output is 32 x 24, and with s = 8 it is 8 x 6.
            TestImages.Pixels p = TestImages.produce(new JpegReader(file, s).getProducer(0));
            assertEquals(64 / s, p.width);
            assertEquals(48 / s, p.height);
            // each output pixel samples its s x s square
            int[] a = { p.at(p.width - 1, p.height - 1), full[(48 - s) * 64 + 64 - s], p.at(0, 0), full[0] };
            // b steps over blue, green and red, and i over the two pairs, each allowed a gap under
            // 32.
            for (int b = 0; b < 24; b += 8)
                for (int i = 0; i < 4; i += 2)
                    assertTrue(s + ": " + Integer.toHexString(a[i]) + " " + Integer.toHexString(a[i + 1]),
                            Math.abs((a[i] >> b & 0xFF) - (a[i + 1] >> b & 0xFF)) < 32);
        }
        // regions without and with restart intervals, shorter than an MCU row too; the last
        // picture's intervals are long at the top and short below
        BufferedImage varied = picture(BufferedImage.TYPE_BYTE_GRAY, 64, 64);
        // Only the top 16 rows keep the gradient; the rest is filled with the graphics' current
        // colour.
        varied.getGraphics().fillRect(0, 16, 64, 48);
        // Each case pairs a file with a region; the files differ in grey or colour, sampling and
        // restart intervals of 0, 4, 1, 4 and 8.
        Object[][] cases = { { jpeg(picture(BufferedImage.TYPE_INT_RGB, 64, 48), 0.9f, 0, false), new Rectangle(8, 27, 20, 10) },
                { jpeg(picture(BufferedImage.TYPE_BYTE_GRAY, 64, 48), 0.9f, 4, false), new Rectangle(8, 12, 17, 10) },
                { jpeg(picture(BufferedImage.TYPE_INT_RGB, 64, 48), 0.9f, 1, false), new Rectangle(5, 9, 20, 11) },
                { jpeg(picture(BufferedImage.TYPE_INT_RGB, 37, 23), 0.9f, 4, true), new Rectangle(3, 9, 20, 11) },
                { jpeg(varied, 0.9f, 8, false), new Rectangle(0, 40, 64, 8) } };
        JpegReader r = null;
        for (Object[] c : cases) {
            Rectangle area = (Rectangle) c[1];
            // r is replaced for each case, so after the loop it holds the last, grey, 0.9-quality
            // file.
            r = new JpegReader((byte[]) c[0]);
            int[] whole = (int[]) r.getAsArray(0, true);
            r.setROI(0, area);
            TestImages.Pixels roi = TestImages.produce(r.getProducer(0));
            assertEquals(area.width, roi.width);
            assertEquals(area.height, roi.height);
            for (int y = 0; y < area.height; y++)
                for (int x = 0; x < area.width; x++)
                    assertEquals(area + " " + x + ", " + y, whole[(area.y + y) * r.getWidth(0) + area.x + x], roi.at(x, y));
        }

        // Producer argument 1 here selects the green channel, which is sent as grey.
        TestImages.Pixels green = TestImages.produce(new JpegReader(file).getProducer(0, 1));
        // g is the green byte of full-image pixel (30, 10), index 670; multiplying by 0x10101
        // copies it into red, green and blue.
        int g = full[10 * 64 + 30] >> 8 & 0xFF;
        assertEquals(0xFF000000 | g * 0x10101, green.at(30, 10));

        // A file written at quality 0.1 must get a lower estimated quality than r's file written
        // at 0.9.
        int low = new JpegReader(jpeg(picture(BufferedImage.TYPE_INT_RGB, 64, 48), 0.1f, 0, true)).getJpegQuality();
        int high = r.getJpegQuality();
        assertTrue(low + " < " + high, low < high);
    }
}
