/*
 * Checks the GIF reader against the platform's own ImageIO GIF reader, which serves as the
 * reference decoder. `indexed` builds palette images and `gif` writes them as a GIF sequence, with
 * a comment and an application extension on the first frame. `oracle` decodes a frame with the
 * platform reader into packed ARGB ints. The tests compare whole frames in both interlace modes, a
 * transparent frame, and two frames after a spliced plain text extension. They also cover
 * region-of-interest and scaled producers, single-channel output, an extension after the last
 * image and a truncated file.
 */
package com.cytania.reader.gif;

import static org.junit.Assert.*;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;
import com.cytania.reader.ReaderFactory;
import com.cytania.reader.TestImages;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.Test;

public class GIFReaderTest {

    /**
     * Builds a w × h TYPE_BYTE_INDEXED image on a 16-entry palette whose red and blue entries
     * shift with seed, so frames made with different seeds differ in colour. With alpha set,
     * palette index 5 is the transparent one. Each sample is (3x + 5y + seed) % 16, so
     * neighbouring pixels take different indices.
     */
    static BufferedImage indexed(int w, int h, int seed, boolean alpha) {
        byte[] r = new byte[16], g = new byte[16], b = new byte[16];
        for (int i = 0; i < 16; i++) {
            // The byte casts wrap, which is harmless here: with seed 0 the largest red entry is 15
            // * 16 = 240.
            r[i] = (byte) (i * 16 + seed);
            g[i] = (byte) (255 - i * 15);
            b[i] = (byte) (i * 7 + seed * 3);
        }
        // The six-argument IndexColorModel constructor takes the last argument as the transparent
        // index, so index 5 gets alpha 0 and the others stay opaque.
        IndexColorModel cm = alpha ? new IndexColorModel(8, 16, r, g, b, 5) : new IndexColorModel(8, 16, r, g, b);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, cm);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.getRaster().setSample(x, y, 0, (x * 3 + y * 5 + seed) % 16);
        return img;
    }

    /** writes the frames; interlaced or not; a comment and an application extension on the first */
    static byte[] gif(boolean interlaced, BufferedImage... frames) throws IOException {
        // Uses the first GIF writer that ImageIO lists and writes in sequence mode, so each
        // element of frames becomes its own image in one file.
        ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out);
        w.setOutput(ios);
        w.prepareWriteSequence(null);
        for (int i = 0; i < frames.length; i++) {
            IIOMetadata meta = w.getDefaultImageMetadata(new ImageTypeSpecifier(frames[i]), null);
            // Edits the frame metadata as a tree in the native GIF image format, because the
            // interlace flag and the extension nodes are set there.
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_gif_image_1.0");
            ((IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0)).setAttribute("interlaceFlag",
                    interlaced ? "TRUE" : "FALSE");
            if (i == 0) {
                IIOMetadataNode comments = new IIOMetadataNode("CommentExtensions");
                IIOMetadataNode comment = new IIOMetadataNode("CommentExtension");
                comment.setAttribute("value", "hello");
                comments.appendChild(comment);
                root.appendChild(comments);
                IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
                IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
                app.setAttribute("applicationID", "NETSCAPE");
                app.setAttribute("authenticationCode", "2.0");
                // The application extension's data bytes are taken from the node's user object,
                // not from an attribute.
                app.setUserObject(new byte[] { 1, 0, 0 });
                apps.appendChild(app);
                root.appendChild(apps);
            }
            // Writes the edited tree back into the metadata; without this step the interlace flag
            // and the two extensions would not reach the writer.
            meta.setFromTree("javax_imageio_gif_image_1.0", root);
            w.writeToSequence(new IIOImage(frames[i], null, meta), null);
        }
        // endWriteSequence finishes the file, and closing the cache stream flushes it into out;
        // only then does toByteArray hold the whole GIF.
        w.endWriteSequence();
        ios.close();
        return out.toByteArray();
    }

    /**
     * Reference decoder: reads frame index with the platform GIF reader and returns its pixels as
     * packed ARGB ints, row by row with a stride of the frame width.
     */
    static int[] oracle(byte[] file, int index) throws IOException {
        javax.imageio.ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
        r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(file)));
        BufferedImage img = r.read(index);
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    @Test
    public void decodesPlainInterlacedTransparentAndFrames() throws IOException {
        // Runs the same check on a non-interlaced and an interlaced copy of one opaque 21 × 13
        // frame. The factory must pick GIFReader from the file, and an opaque palette gives 3
        // channels.
        for (boolean interlaced : new boolean[] { false, true }) {
            byte[] file = gif(interlaced, indexed(21, 13, 0, false));
            ImageReader r = ReaderFactory.createReader(TestImages.write(file, ".gif"));
            assertTrue(r instanceof GIFReader);
            assertEquals(3, r.getChannelCount(0));
            assertArrayEquals(oracle(file, 0), (int[]) r.getAsArray(0, true));
        }
        // A palette with a transparent index adds an alpha channel, hence 4 channels. argb[9] is
        // pixel (0, 1) of the 9-wide frame, which holds index 5, so its alpha byte must be 0.
        byte[] transparent = gif(false, indexed(9, 7, 0, true));
        GIFReader t = new GIFReader(transparent);
        assertEquals(4, t.getChannelCount(0));
        int[] argb = (int[]) t.getAsArray(0, true);
        assertArrayEquals(oracle(transparent, 0), argb);
        assertEquals(0, argb[9] >>> 24);

        byte[] frames = gif(false, indexed(9, 7, 0, false), indexed(5, 4, 1, false));
        // a plain text extension before the first image
        byte[] text = { 0x21, 0x01, 12, 0, 0, 0, 0, 9, 0, 7, 0, 8, 8, 1, 0, 3, 'a', 'b', 'c', 0 };
        // The offset 13 + 48 = 61 assumes a 13-byte header and screen descriptor followed by a
        // 16-entry global colour table of 3 bytes per entry. The 20 bytes of text are spliced in
        // right there. They form a plain text extension: introducer 0x21, label 0x01, a 12-byte
        // header block, one 3-byte text sub-block and the zero terminator.
        int at = 13 + 3 * 16;
        byte[] spliced = new byte[frames.length + text.length];
        System.arraycopy(frames, 0, spliced, 0, at);
        System.arraycopy(text, 0, spliced, at, text.length);
        System.arraycopy(frames, at, spliced, at + text.length, frames.length - at);
        // Reads frame 1 before frame 0, so the reader must reach either frame in any order. The
        // reference is the unspliced file, so the inserted extension must leave the pixels
        // unchanged.
        GIFReader f = new GIFReader(spliced);
        assertEquals(2, f.getImageCount());
        assertEquals(5, f.getWidth(1));
        assertArrayEquals(oracle(frames, 1), (int[]) f.getAsArray(1, true));
        assertArrayEquals(oracle(frames, 0), (int[]) f.getAsArray(0, true));
        // The plain text extension, the comment written by gif() and the application extension
        // must all be attached to the first frame's page.
        GIFPage page = f.getPage(0);
        assertEquals(1, page.getExtensionBlockCount(GIFExtensionBlock.PLAIN_TEXT_EXTENSION));
        assertEquals("hello", ((CommentExtension) page.getExtensionBlock(GIFExtensionBlock.COMMENT_EXTENSION, 0)).getComment());
        assertEquals(1, page.getExtensionBlockCount(GIFExtensionBlock.APPLICATION_EXTENSION));

        // canRead only looks at the signature: the GIF bytes pass and a PNG signature is refused.
        assertTrue(GIFReader.canRead(frames));
        assertFalse(GIFReader.canRead(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 }));
    }

    @Test
    public void roiChannelAndTrailingExtension() throws IOException {
        // The same 21 × 13 frame is decoded once by the platform reader; every later check
        // compares against this array.
        byte[] file = gif(false, indexed(21, 13, 0, false));
        int[] all = oracle(file, 0);
        GIFReader r = new GIFReader(file);
        // The region starts at column 3, row 4 and is 6 wide and 5 high.
        r.setROI(0, new Rectangle(3, 4, 6, 5));
        TestImages.Pixels roi = TestImages.produce(r.getProducer(0));
        assertEquals(6, roi.width);
        // Checks column 5 of the region against the full image. For y = 0 the full-image index is
        // (4 + 0) * 21 + 3 + 5 = 92.
        for (int y = 0; y < 5; y++)
            assertEquals(all[(4 + y) * 21 + 3 + 5], roi.at(5, y));
        // indexed rows scaled as they come, as when they are all in
        ImageProducerAdapter[] scaled = { (ImageProducerAdapter) new GIFReader(file).getProducer(0),
                (ImageProducerAdapter) new GIFReader(file).getProducer(0) };
        // Two producers of the same frame are scaled to half size, one left at its default and one
        // set to optimise for memory. Both must give the same pixels, and 21 * 0.5 must come out
        // 10 pixels wide.
        scaled[1].setOptimizeScalingFor(ImageProducerAdapter.OPTIMIZE_SCALING_MEMORY);
        for (ImageProducerAdapter a : scaled) {
            a.setScaleX(0.5f);
            a.setScaleY(0.5f);
        }
        TestImages.Pixels half = TestImages.produce(scaled[0]);
        assertEquals(10, half.width);
        assertArrayEquals(half.argb, TestImages.produce(scaled[1]).argb);
        // at the same size each pixel keeps its colour
        ImageProducerAdapter same = (ImageProducerAdapter) new GIFReader(file).getProducer(0);
        // At scale 1 the scaled path must reproduce the reference pixels exactly.
        same.setScaleX(1);
        same.setScaleY(1);
        assertArrayEquals(all, TestImages.produce(same).argb);
        // Asks for channel 1 alone, which the expected value treats as green repeated into red,
        // green and blue with full alpha. For example, green 0x40 gives 0xFF404040. Index 30 is
        // pixel (9, 1).
        int[] green = (int[]) new GIFReader(file).getAsArray(0, 1, true);
        assertEquals(0xFF000000 | (all[30] >> 8 & 0xFF) * 0x10101, green[30]);
        assertEquals(green[30], TestImages.produce(new GIFReader(file).getProducer(0, 1)).argb[30]);

        // an extension after the last image
        byte[] tail = Arrays.copyOf(file, file.length + 5);
        // The copy is 5 bytes longer than the file, and the 6 bytes are written from the old
        // trailer's position, overwriting it. They are a comment extension (0x21 0xFE) holding one
        // byte 'A', its terminator, and a new trailer 0x3B. The reader must still count exactly
        // one image.
        System.arraycopy(new byte[] { 0x21, (byte) 0xFE, 1, 'A', 0, 0x3B }, 0, tail, file.length - 1, 6);
        assertEquals(1, new GIFReader(tail).getImageCount());
        // cut after the last data block
        try {
            // Dropping the last two bytes must make the decode fail with an IOException rather
            // than return pixels.
            new GIFReader(Arrays.copyOf(file, file.length - 2)).getAsArray(0, true);
            fail();
        } catch (IOException expected) {
        }
    }
}
