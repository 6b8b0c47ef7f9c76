/*
 * Writes TIFF files with the JDK's ImageIO TIFF writer and checks TiffReader's pixels against
 * values worked out from the source rasters. Images are filled with seeded random samples and
 * written with a chosen compression, byte order and optional extra tag. Some files are patched
 * afterwards to change a tag's value. expected() predicts how the reader converts each sample
 * layout. The tests cover the image kinds under raw and LZW storage in both byte orders, then the
 * predictor, JPEG, Lab, multiple pages, regions of interest, single channels and error reporting.
 */
package com.cytania.reader.tiff;

import static org.junit.Assert.*;

import com.cytania.reader.ImageReader;
import com.cytania.reader.ProgressListener;
import com.cytania.reader.ReaderFactory;
import com.cytania.reader.TestImages;
import com.cytania.uio.RandomAccessFactory;

import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.*;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.Test;

public class TiffReaderTest {

    /**
     * a minimal CMYK space: K scales each of 1 - C, 1 - M and 1 - Y, RGB maps back with K at 0,
     * and CIEXYZ goes through sRGB; expected() recognises pages built on it by this class
     */
    static class Cmyk extends ColorSpace {
        Cmyk() {
            super(TYPE_CMYK, 4);
        }

        public float[] toRGB(float[] v) {
            return new float[] { (1 - v[0]) * (1 - v[3]), (1 - v[1]) * (1 - v[3]), (1 - v[2]) * (1 - v[3]) };
        }

        public float[] fromRGB(float[] v) {
            return new float[] { 1 - v[0], 1 - v[1], 1 - v[2], 0 };
        }

        public float[] toCIEXYZ(float[] v) {
            return getInstance(CS_sRGB).toCIEXYZ(toRGB(v));
        }

        public float[] fromCIEXYZ(float[] v) {
            return fromRGB(getInstance(CS_sRGB).fromCIEXYZ(v));
        }
    }

    /**
     * always 6 rows high; samples are not premultiplied, and the model is translucent only when
     * alpha is requested
     */
    static BufferedImage component(ColorSpace cs, boolean alpha, int type, int w) {
        ColorModel cm = new ComponentColorModel(cs, alpha, false, alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE,
                type);
        return new BufferedImage(cm, cm.createCompatibleWritableRaster(w, 6), false, null);
    }

    /**
     * a palette of 2^bits entries: entry 3 is red 51, green 228, blue 15; 8 bits gives one byte
     * per pixel, while 4 bits are packed two to a byte
     */
    static BufferedImage palette(int bits, int w) {
        int n = 1 << bits;
        byte[] r = new byte[n], g = new byte[n], b = new byte[n];
        for (int i = 0; i < n; i++) {
            r[i] = (byte) (i * 17);
            g[i] = (byte) (255 - i * 9);
            b[i] = (byte) (i * 5);
        }
        IndexColorModel cm = new IndexColorModel(bits, n, r, g, b);
        return new BufferedImage(w, 6, bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY, cm);
    }

    static BufferedImage random(BufferedImage img) {
        // the fixed seed 3 makes every run write the same images; each sample is drawn from 0 to
        // 2^bits - 1 of its band
        Random random = new Random(3);
        WritableRaster r = img.getRaster();
        for (int y = 0; y < r.getHeight(); y++)
            for (int x = 0; x < r.getWidth(); x++)
                for (int b = 0; b < r.getNumBands(); b++)
                    r.setSample(x, y, b, random.nextInt(1 << r.getSampleModel().getSampleSize(b)));
        return img;
    }

    /** ARGB as the converters give it: 16-bit samples by their square root, CMYK as 255 - c - k */
    static int[] expected(BufferedImage img) {
        Raster r = img.getRaster();
        ColorModel cm = img.getColorModel();
        int[] out = new int[r.getWidth() * r.getHeight()];
        for (int i = 0; i < out.length; i++) {
            int x = i % r.getWidth(), y = i / r.getWidth();
            // palette and TYPE_BYTE_BINARY images both have an IndexColorModel, so both take the
            // colour table, made opaque
            if (cm instanceof IndexColorModel) {
                out[i] = 0xFF000000 | cm.getRGB(r.getSample(x, y, 0));
                continue;
            }
            int[] s = new int[4];
            // at most four bands are read; a fourth is alpha for ABGR, which the output drops, or
            // K for CMYK; a 16-bit 65535 becomes 255 and 1024 becomes 32
            for (int b = 0; b < Math.min(4, r.getNumBands()); b++)
                s[b] = r.getSampleModel().getSampleSize(b) == 16 ? (int) Math.sqrt(r.getSample(x, y, b)) : r.getSample(x, y, b);
            // c 10 with k 20 gives 225, and c 100 with k 200 clamps at 0; for 16-bit CMYK the
            // square roots are subtracted
            if (cm.getColorSpace() instanceof Cmyk)
                for (int b = 0; b < 3; b++)
                    s[b] = Math.max(0, 255 - s[b] - s[3]);
            // images with fewer than three bands give grey: 0x42 becomes 0xFF424242
            out[i] = r.getNumBands() < 3 ? 0xFF000000 | s[0] * 0x10101 : 0xFF000000 | s[0] << 16 | s[1] << 8 | s[2];
        }
        return out;
    }

    static byte[] tiff(String compression, boolean little, TIFFField field, BufferedImage... pages) throws IOException {
        ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageWriteParam p = w.getDefaultWriteParam();
        // null keeps the writer's default compression
        if (compression != null) {
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionType(compression);
        }
        IIOMetadata stream = w.getDefaultStreamMetadata(p);
        // the byte order is set through the stream metadata tree and merged into the defaults
        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_tiff_stream_1.0");
        IIOMetadataNode order = new IIOMetadataNode("ByteOrder");
        order.setAttribute("value", little ? "LITTLE_ENDIAN" : "BIG_ENDIAN");
        root.appendChild(order);
        stream.mergeTree("javax_imageio_tiff_stream_1.0", root);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out);
        w.setOutput(ios);
        // a write sequence puts every page into one file
        w.prepareWriteSequence(stream);
        for (BufferedImage page : pages) {
            IIOMetadata meta = w.getDefaultImageMetadata(new ImageTypeSpecifier(page), p);
            if (field != null) {
                // the extra field is added to every page's directory
                TIFFDirectory dir = TIFFDirectory.createFromMetadata(meta);
                dir.addTIFFField(field);
                meta = dir.getAsMetadata();
            }
            w.writeToSequence(new IIOImage(page, null, meta), p);
        }
        w.endWriteSequence();
        // closing the cache stream flushes its bytes into out before they are taken
        ios.close();
        return out.toByteArray();
    }

    /** sets the SHORT value of a tag in the first IFD of a TIFF */
    static byte[] patch(byte[] file, int tag, int value) {
        // files starting with 'I' are read as little-endian, all others as big-endian
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(file)
                .order(file[0] == 'I' ? java.nio.ByteOrder.LITTLE_ENDIAN : java.nio.ByteOrder.BIG_ENDIAN);
        // the first IFD's offset sits at byte 4, and entries of 12 bytes follow a 2-byte count; a
        // SHORT value lies in the first two bytes of the value field at entry offset 8 in either
        // order; if the tag is absent the file is left unchanged
        int ifd = b.getInt(4);
        for (int i = 0; i < b.getShort(ifd); i++)
            if (b.getShort(ifd + 2 + 12 * i) == tag)
                b.putShort(ifd + 2 + 12 * i + 8, (short) value);
        return file;
    }

    static TIFFField field(int tag, int value) {
        return new TIFFField(BaselineTIFFTagSet.getInstance().getTag(tag), value);
    }

    @Test
    public void decodesEveryKindUncompressedAndLzwInBothOrders() throws IOException {
        // all ten kinds are 13 wide, an odd width, so packed 1- and 4-bit rows end mid-byte
        BufferedImage[] images = { new BufferedImage(13, 6, BufferedImage.TYPE_BYTE_BINARY),
                new BufferedImage(13, 6, BufferedImage.TYPE_BYTE_GRAY), new BufferedImage(13, 6, BufferedImage.TYPE_USHORT_GRAY),
                new BufferedImage(13, 6, BufferedImage.TYPE_3BYTE_BGR), new BufferedImage(13, 6, BufferedImage.TYPE_4BYTE_ABGR),
                component(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, DataBuffer.TYPE_USHORT, 13), palette(4, 13),
                palette(8, 13), component(new Cmyk(), false, DataBuffer.TYPE_BYTE, 13),
                component(new Cmyk(), false, DataBuffer.TYPE_USHORT, 13) };
        // 10 images, 2 compressions and 2 byte orders make 40 files, each read through
        // ReaderFactory from a .tif file
        for (int i = 0; i < images.length; i++) {
            random(images[i]);
            for (String compression : new String[] { null, "LZW" })
                for (boolean little : new boolean[] { false, true }) {
                    byte[] file = tiff(compression, little, null, images[i]);
                    ImageReader r = ReaderFactory.createReader(TestImages.write(file, ".tif"));
                    assertTrue(r instanceof TiffReader);
                    assertArrayEquals("image " + i + " " + compression + " little " + little, expected(images[i]),
                            (int[]) r.getAsArray(0, true));
                }
        }
    }

    @Test
    public void jpegPredictorLabAndPages() throws IOException {
        BufferedImage rgb = random(new BufferedImage(13, 6, BufferedImage.TYPE_3BYTE_BGR));
        BufferedImage grey = random(new BufferedImage(13, 6, BufferedImage.TYPE_BYTE_GRAY));
        // tag 317 is Predictor, and 2 selects horizontal differencing; both pages carry it
        TiffReader r = new TiffReader(RandomAccessFactory.createRO(tiff("LZW", true, field(317, 2), rgb, grey)));
        assertEquals(2, r.getImageCount());
        assertArrayEquals(expected(rgb), (int[]) r.getAsArray(0, true));
        assertArrayEquals(expected(grey), (int[]) r.getAsArray(1, true));
        // ImageIO differences no 16-bit samples: write the differences and mark them
        BufferedImage grey16 = random(new BufferedImage(13, 6, BufferedImage.TYPE_USHORT_GRAY));
        BufferedImage diff = new BufferedImage(13, 6, BufferedImage.TYPE_USHORT_GRAY);
        // samples 1000, 1300, 200 are stored as 1000, 300, 64436; the mask works on the difference
        // because - binds tighter than &
        for (int y = 0; y < 6; y++)
            for (int x = 0; x < 13; x++)
                diff.getRaster().setSample(x, y, 0, grey16.getRaster().getSample(x, y, 0)
                        - (x == 0 ? 0 : grey16.getRaster().getSample(x - 1, y, 0)) & 0xFFFF);
        // writing predictor 1 first gives patch an entry to set to 2, so the reader must add the
        // differences back
        byte[] predicted = patch(tiff("LZW", true, field(317, 1), diff), 317, 2);
        assertArrayEquals(expected(grey16), (int[]) new TiffReader(RandomAccessFactory.createRO(predicted)).getAsArray(0, true));

        // a smooth gradient of red x * 8, green y * 10 and blue 128 keeps lossy JPEG within 12 of
        // each byte
        BufferedImage smooth = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 24; y++)
            for (int x = 0; x < 32; x++)
                smooth.setRGB(x, y, x * 8 << 16 | y * 10 << 8 | 128);
        byte[] jpegFile = tiff("JPEG", false, null, smooth);
        int[] jpeg = (int[]) new TiffReader(RandomAccessFactory.createRO(jpegFile)).getAsArray(0, true);
        // every 37th pixel is checked, and shifts of 0, 8 and 16 pick blue, green and red
        for (int i = 0; i < jpeg.length; i += 37)
            for (int b = 0; b < 24; b += 8)
                assertEquals(smooth.getRGB(i % 32, i / 32) >> b & 0xFF, jpeg[i] >> b & 0xFF, 12);
        TiffReader part = new TiffReader(RandomAccessFactory.createRO(jpegFile));
        // the region starts at x 3, y 9, so region pixel (2, 3) is image pixel (5, 12)
        part.setROI(0, new Rectangle(3, 9, 20, 10));
        TestImages.Pixels region = TestImages.produce(part.getProducer(0));
        assertEquals(10, region.height);
        assertEquals(jpeg[12 * 32 + 5], region.at(2, 3));
        // searching backwards finds the last FF D8 pair, the start-of-image marker of the
        // compressed strip
        for (int i = jpegFile.length - 2; i > 0; i--)
            if ((jpegFile[i] & 0xFF) == 0xFF && (jpegFile[i + 1] & 0xFF) == 0xD8) {
                jpegFile[i + 1] = 0; // the strip's SOI
                break;
            }
        TiffReader broken = new TiffReader(RandomAccessFactory.createRO(jpegFile));
        final int[] completions = new int[1];
        broken.addReadProgressListener(new ProgressListener() {
            public void imageProgress(int progress) {
            }

            public void imageComplete() {
                completions[0]++;
            }
        }, 0);
        // the failed decode reaches the consumer as IMAGEERROR, and imageComplete must still run
        // exactly once
        assertEquals(ImageConsumer.IMAGEERROR, TestImages.produce(broken.getProducer(0)).status);
        assertEquals(1, completions[0]);

        // 2 x 6 pixels; pixel (0, 0) holds 255, 0, 0 and every other sample is 0
        BufferedImage lab = component(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, DataBuffer.TYPE_BYTE, 2);
        lab.getRaster().setPixel(0, 0, new int[] { 255, 0, 0 });
        // tag 262, PhotometricInterpretation, set to 8 (CIELab) makes the same bytes read as L 255
        // with a and b at 0, near white, while the zero pixels read as black
        int[] labPixels = (int[]) new TiffReader(RandomAccessFactory.createRO(patch(tiff(null, false, null, lab), 262, 8)))
                .getAsArray(0, true);
        assertEquals(0xFF000000, labPixels[1]);
        assertTrue(Integer.toHexString(labPixels[0]), (labPixels[0] & 0xFF) > 240 && (labPixels[0] >> 16 & 0xFF) > 240);
    }

    @Test
    public void roiChannelDirectoryAndErrors() throws IOException {
        BufferedImage rgb = random(new BufferedImage(13, 6, BufferedImage.TYPE_3BYTE_BGR));
        int[] all = expected(rgb);
        for (String compression : new String[] { null, "LZW" }) {
            TiffReader r = new TiffReader(RandomAccessFactory.createRO(tiff(compression, false, null, rgb)));
            assertEquals(3, r.getChannelCount(0));
            // the region starts at x 2, y 3, so roi.at(4, 1) is image pixel (6, 4)
            r.setROI(0, new Rectangle(2, 3, 5, 2));
            TestImages.Pixels roi = TestImages.produce(r.getProducer(0));
            assertEquals(all[4 * 13 + 6], roi.at(4, 1));
            // channel 1 comes through the same region: at(0, 0) is the green of pixel (2, 3),
            // spread to grey
            TestImages.Pixels green = TestImages.produce(r.getProducer(0, 1));
            assertEquals(0xFF000000 | (all[3 * 13 + 2] >> 8 & 0xFF) * 0x10101, green.at(0, 0));
        }
        try {
            // for a Deflate file the test requires getProducer to throw a RuntimeException
            new TiffReader(RandomAccessFactory.createRO(tiff("Deflate", false, null, rgb))).getProducer(0);
            fail();
        } catch (RuntimeException expected) {
        }
        // a SHORT entry value of a little-endian file
        assertEquals(5, TiffIOutils.readIntValue49(RandomAccessFactory.createRO(new byte[] { 5, 0, 7, 7 }), 3));
    }
}
