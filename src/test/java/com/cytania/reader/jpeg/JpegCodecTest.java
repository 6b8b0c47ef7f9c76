/*
 * Checks the JPEG codec pieces. The tests cover JPEG.compress and the block-level transforms of
 * MCUImage and MCUChannel (rotations, mirrors, region edits and copies). Each transform's result
 * is checked against DCTUtils applied to single 8 × 8 blocks. Further tests decode a
 * four-component JPEG and check how truncated, damaged and foreign data are handled. block(seed)
 * fills every block with distinct numbers, so after a transform each block's source and
 * orientation can be recognised.
 */
package com.cytania.reader.jpeg;

import static org.junit.Assert.*;

import com.cytania.reader.ReaderFactory;
import com.cytania.reader.TestImages;
import com.cytania.reader.jpeg.x.JPEG;

import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JpegCodecTest {

    @Test
    public void compressGivesAGreyJpeg() throws IOException {
        // compress must give a grey JPEG whose size is cut to whole 8-pixel blocks, so 67 × 45
        // becomes 64 × 40.
        BufferedImage img = JpegReaderTest.picture(BufferedImage.TYPE_INT_RGB, 67, 45);
        byte[] file = new JPEG().compress(img).toByteArray();
        BufferedImage ref = ImageIO.read(new ByteArrayInputStream(file));
        assertEquals(64, ref.getWidth());
        assertEquals(40, ref.getHeight());
        int[] ours = (int[]) new JpegReader(file).getAsArray(0, true);
        int error = 0;
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 64; x++) {
                // the low (blue) byte is compressed
                error += Math.abs(ref.getRaster().getSample(x, y, 0) - (img.getRGB(x, y) & 0xFF));
                // The project's decoder must match ImageIO's decoded grey within 1 per pixel. The
                // error sum compares ImageIO's grey with the source's blue byte.
                assertEquals(ref.getRaster().getSample(x, y, 0), ours[y * 64 + x] & 0xFF, 1);
            }
        // 2560 is the 64 × 40 pixel count, so the limit keeps the mean error below 3 levels.
        assertTrue("mean error " + error / 2560.0, error < 3 * 2560);

        // an image whose pixels cannot be had
        BufferedImage broken = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB) {
            // The filter reports IMAGEERROR when the pixels finish, so the image can never deliver
            // its data and compress must end with a RuntimeException.
            public ImageProducer getSource() {
                return new FilteredImageSource(super.getSource(), new ImageFilter() {
                    public void imageComplete(int status) {
                        super.imageComplete(IMAGEERROR);
                    }
                });
            }
        };
        try {
            new JPEG().compress(broken);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    static short[][] block(int seed) {
        // Entry [v][u] is seed * 100 + v * 8 + u. For example block(2)[1][3] = 211, so both the
        // source block and the orientation can be told apart.
        short[][] b = new short[8][8];
        for (int v = 0; v < 8; v++)
            for (int u = 0; u < 8; u++)
                b[v][u] = (short) (seed * 100 + v * 8 + u);
        return b;
    }

    static short[][] copy(short[][] b) {
        // Copies each row, so the expected blocks in before[] stay untouched whatever the image
        // does with the arrays it is given.
        short[][] c = new short[8][];
        for (int i = 0; i < 8; i++)
            c[i] = b[i].clone();
        return c;
    }

    @Test
    public void mcuImageTransforms() throws IOException {
        // A 16 × 16 grey JPEG gives a frame header for 2 × 2 MCUs of one block each. Only its
        // layout is used; the test fills the MCUs itself.
        byte[] file = JpegReaderTest.jpeg(JpegReaderTest.picture(BufferedImage.TYPE_BYTE_GRAY, 16, 16), 0.9f, 0, false);
        MCUImage image = MCUImage.createMCUImage(new JpegReader(file).getJpegMetadataReader().getFrameHeader());
        short[][][] before = new short[4][][];
        for (int i = 0; i < 4; i++) {
            before[i] = block(i + 1);
            // i runs through (0,0), (1,0), (0,1), (1,1) for i = 0 to 3.
            image.setMcu(i % 2, i / 2, new short[][][] { copy(before[i]) });
        }
        image.rotate90();
        // clockwise: the block from the bottom left comes to the top left, turned
        int[] from = { 2, 0, 3, 1 };
        for (int i = 0; i < 4; i++)
            assertTrue("mcu " + i, Arrays.deepEquals(DCTUtils.rotate90(before[from[i]], new short[8][8]),
                    image.getMcu(i % 2, i / 2)[0]));
        // The 270° turn undoes the 90° one, so every block must be back in place and unturned.
        image.rotate270();
        for (int i = 0; i < 4; i++)
            assertTrue("mcu " + i, Arrays.deepEquals(before[i], image.getMcu(i % 2, i / 2)[0]));
        image.rotate180();
        // After the half turn, cell i holds block 3 - i, itself turned by 180°.
        for (int i = 0; i < 4; i++)
            assertTrue("mcu " + i, Arrays.deepEquals(DCTUtils.rotate180(before[3 - i], new short[8][8]),
                    image.getMcu(i % 2, i / 2)[0]));
        // Mirroring the columns undoes the column swap left by the half turn, so i ^ 2 (0↔2, 1↔3)
        // gives the source. Each block is mirrored and half-turned.
        image.horizontaMirror();
        // after both, the rows of MCUs are swapped
        for (int i = 0; i < 4; i++)
            assertTrue("mcu " + i, Arrays.deepEquals(DCTUtils.horizontalMirror(DCTUtils.rotate180(before[i ^ 2],
                    new short[8][8]), new short[8][8]), image.getMcu(i % 2, i / 2)[0]));
        image.invert();
        // invert negates the coefficients. Cell (1, 1) is i = 3, whose source is 3 ^ 2 = 1, so its
        // entry must be the negative of the same entry in the transformed before[1].
        assertEquals(-image.getMcu(1, 1)[0][2][5], DCTUtils.horizontalMirror(DCTUtils.rotate180(before[1],
                new short[8][8]), new short[8][8])[2][5]);

        // a whole image of 2 x 1 MCUs turned is read back as 1 x 2
        image = MCUImage.createMCUImage(new JpegReader(JpegReaderTest.jpeg(JpegReaderTest.picture(BufferedImage.TYPE_BYTE_GRAY,
                16, 8), 0.9f, 0, false)).getJpegMetadataReader().getFrameHeader());
        image.setMcu(0, 0, new short[][][] { block(0) });
        image.setMcu(1, 0, new short[][][] { block(1) });
        image.rotate90();
        assertEquals(new java.awt.Rectangle(0, 0, 1, 2), image.getRoi());
        for (int i = 0; i < 2; i++)
            assertTrue("mcu " + i, Arrays.deepEquals(DCTUtils.rotate90(block(i), new short[8][8]), image.getMcu(0, i)[0]));
        // A null region falls back to the whole image, which after the turn is 1 × 2.
        image.setRoi(null);
        assertEquals(new java.awt.Rectangle(0, 0, 1, 2), image.getRoi());
    }

    /** an 8 x 8 grid of MCUs, block(y * 8 + x) at (x, y) */
    static MCUImage grid() throws IOException {
        // A 64 × 64 grey image gives the 8 × 8 MCU layout that the region tests edit.
        byte[] file = JpegReaderTest.jpeg(JpegReaderTest.picture(BufferedImage.TYPE_BYTE_GRAY, 64, 64), 0.9f, 0, false);
        MCUImage image = MCUImage.createMCUImage(new JpegReader(file).getJpegMetadataReader().getFrameHeader());
        for (int i = 0; i < 64; i++)
            image.setMcu(i % 8, i / 8, new short[][][] { block(i) });
        return image;
    }

    /** asserts that (x, y) holds the block from[y * 8 + x], changed by f, or its own block where from is -1 */
    static void assertGrid(MCUImage image, int[] from, java.util.function.UnaryOperator<short[][]> f) {
        // from[i] < 0 marks a cell outside the edited region, which must still hold its own block
        // unchanged.
        for (int i = 0; i < 64; i++)
            assertTrue("mcu " + i, Arrays.deepEquals(from[i] < 0 ? block(i) : f.apply(block(from[i])),
                    image.getMcu(i % 8, i / 8)[0]));
    }

    @Test
    public void mcuImageEditsInRegions() throws IOException {
        int[] trbl = new int[64], horizontal = new int[64], vertical = new int[64], copied = new int[64];
        for (int i = 0; i < 64; i++) {
            int x = i % 8, y = i / 8;
            // Anti-diagonal mirror: cell (x, y) takes the block from (7 - y, 7 - x). For example
            // (1, 0) takes block 6 * 8 + 7 = 55.
            trbl[i] = (7 - x) * 8 + 7 - y;
            // Inside columns 2 to 5 the mirror maps x to 7 - x, so column 2 swaps with 5 and 3
            // with 4.
            horizontal[i] = x >= 2 && x < 6 ? y * 8 + 7 - x : -1;
            // Inside rows 2 to 5 the vertical mirror maps y to 7 - y.
            vertical[i] = y >= 2 && y < 6 ? (7 - y) * 8 + x : -1;
            // Each target cell in columns and rows 1 to 3 takes the block one to the left and one
            // up, i - 9. Source and target overlap, yet every target is expected to hold the block
            // from the unchanged original.
            copied[i] = x >= 1 && x < 4 && y >= 1 && y < 4 ? i - 9 : -1;
        }
        MCUImage image = grid();
        image.diagonalMirrorTRBL();
        assertGrid(image, trbl, b -> DCTUtils.diagonalMirrorTRBL(b, new short[8][8]));
        image = grid();
        image.setRoi(2, 0, 4, 8);
        image.horizontaMirror();
        assertGrid(image, horizontal, b -> DCTUtils.horizontalMirror(b, new short[8][8]));
        image = grid();
        image.setRoi(0, 2, 8, 4);
        image.verticalMirror();
        assertGrid(image, vertical, b -> DCTUtils.verticalMirror(b, new short[8][8]));
        image = grid();
        image.setRoi(0, 0, 3, 3);
        // Copies the 3 × 3 region set above one cell to the right and one down. The blocks are
        // copied, not transformed, so f is the identity.
        image.copy(1, 1, 1);
        assertGrid(image, copied, b -> b);
    }

    /** asserts that the channel's blocks, row by row, come from the blocks numbered from, changed by f inside changed */
    static void assertChannel(MCUChannel ch, int cols, int[] from, java.util.function.UnaryOperator<short[][]> f,
            java.awt.Rectangle changed) {
        // Reads one block per cell into cm. A null changed rectangle means every block is expected
        // transformed by f.
        short[][][] cm = new short[1][][];
        for (int i = 0; i < from.length; i++) {
            ch.getMcu(i % cols, i / cols, cm, 0);
            boolean inside = changed == null || changed.contains(i % cols, i / cols);
            assertTrue("block " + i, Arrays.deepEquals(inside ? f.apply(block(from[i])) : block(from[i]), cm[0]));
        }
    }

    @Test
    public void mcuChannelTurnsNonSquareGridsAndCopiesSampledBlocks() {
        // 0 1 2 / 3 4 5
        MCUChannel ch = new MCUChannel(3, 2);
        // The channel is 3 × 2 with one block per MCU, filled row by row as 0 1 2 / 3 4 5.
        for (int i = 0; i < 6; i++)
            ch.setMcu(i % 3, i / 3, new short[][][] { block(i) }, 0);
        ch.rotate90();
        // After a clockwise turn the grid is 2 wide and 3 high. Its rows read 3 0 / 4 1 / 5 2, the
        // old bottom row becoming the left column.
        assertChannel(ch, 2, new int[] { 3, 0, 4, 1, 5, 2 }, b -> DCTUtils.rotate90(b, new short[8][8]), null);
        ch.rotate270();
        assertChannel(ch, 3, new int[] { 0, 1, 2, 3, 4, 5 }, b -> b, null);
        ch.rotate180();
        assertChannel(ch, 3, new int[] { 5, 4, 3, 2, 1, 0 }, b -> DCTUtils.rotate180(b, new short[8][8]), null);
        // Two half turns restore the order. The transposition then gives rows 0 3 / 1 4 / 2 5.
        ch.rotate180();
        ch.diagonalMirrorTLBR();
        assertChannel(ch, 2, new int[] { 0, 3, 1, 4, 2, 5 }, b -> DCTUtils.diagonalMirrorTLBR(b, new short[8][8]), null);
        // Transposing twice restores the grid, so the anti-diagonal mirror starts from the
        // original order and gives rows 5 2 / 4 1 / 3 0.
        ch.diagonalMirrorTLBR();
        ch.diagonalMirrorTRBL();
        assertChannel(ch, 2, new int[] { 5, 2, 4, 1, 3, 0 }, b -> DCTUtils.diagonalMirrorTRBL(b, new short[8][8]), null);

        // a region away from the top left corner
        MCUChannel wide = new MCUChannel(4, 2);
        // The 2 × 2 region at column 2 is transposed in place. Only cells (3, 0) and (2, 1) trade
        // blocks, 3 and 6, and the two cells outside the region keep their blocks unmirrored.
        for (int i = 0; i < 8; i++)
            wide.setMcu(i % 4, i / 4, new short[][][] { block(i) }, 0);
        wide.setRoi(2, 0, 2, 2);
        wide.diagonalMirrorTLBR();
        assertChannel(wide, 4, new int[] { 0, 1, 2, 6, 4, 5, 3, 7 }, b -> DCTUtils.diagonalMirrorTLBR(b, new short[8][8]),
                new java.awt.Rectangle(2, 0, 2, 2));

        // a 3 x 2 region inside 6 x 5 turns on its top left corner; the blocks that it comes to cover
        // move, transposed, into the cells that it leaves
        MCUChannel big = new MCUChannel(6, 5);
        // The 3 × 2 region at (1, 1), holding blocks 7 8 9 / 13 14 15, turns into a 2 × 3 region
        // anchored at the same top left.
        for (int i = 0; i < 30; i++)
            big.setMcu(i % 6, i / 6, new short[][][] { block(i) }, 0);
        big.setRoi(1, 1, 3, 2);
        big.rotate90();
        assertEquals(new java.awt.Rectangle(1, 1, 2, 3), big.getRoi());
        big.setRoi(null);
        int[] from = new int[30];
        for (int i = 0; i < 30; i++)
            from[i] = i;
        // The turned region's rows are 13 7 / 14 8 / 15 9, placed at cells 7, 8, 13, 14, 19 and
        // 20. The cells left behind, 9 and 15, take the blocks it came to cover, 19 and 20,
        // unturned.
        int[][] moved = { { 7, 13 }, { 8, 7 }, { 13, 14 }, { 14, 8 }, { 19, 15 }, { 20, 9 }, { 9, 19 }, { 15, 20 } };
        for (int[] m : moved)
            from[m[0]] = m[1];
        assertChannel(big, 6, from, b -> DCTUtils.rotate90(b, new short[8][8]), new java.awt.Rectangle(1, 1, 2, 3));
        // a turned region that would leave the channel is refused, the channel unchanged
        MCUChannel flat = new MCUChannel(4, 3);
        // A 4 × 1 region on row 1 would become 1 × 4 and reach row 4 of a 3-row channel. The call
        // must throw IllegalStateException and leave all twelve blocks in place.
        for (int i = 0; i < 12; i++)
            flat.setMcu(i % 4, i / 4, new short[][][] { block(i) }, 0);
        flat.setRoi(0, 1, 4, 1);
        try {
            flat.diagonalMirrorTRBL();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertChannel(flat, 4, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 }, b -> b, null);

        // 2 x 2 MCUs of 2 x 2 blocks: the first MCU is copied onto the last
        MCUChannel luma = new MCUChannel(2, 2, 2, 2);
        // Each of the 2 × 2 MCUs holds four blocks, numbered 4i to 4i + 3 for MCU i.
        for (int i = 0; i < 4; i++)
            luma.setMcu(i % 2, i / 2, new short[][][] { block(4 * i), block(4 * i + 1), block(4 * i + 2), block(4 * i + 3) }, 0);
        luma.setRoi(0, 0, 1, 1);
        // With the region set to the first MCU, MCU (1, 1) must afterwards hold blocks 0 to 3.
        luma.copy(2, 2, 1);
        short[][][] cm = new short[4][][];
        luma.getMcu(1, 1, cm, 0);
        for (int k = 0; k < 4; k++)
            assertTrue("block " + k, Arrays.deepEquals(block(k), cm[k]));
    }

    @Test
    public void fourComponentYcck() throws IOException {
        // one YCCK pixel value everywhere: Y 150, Cb 100, Cr 160, K 40 (1x1 sampling, no APP14)
        java.awt.image.WritableRaster r = java.awt.image.Raster.createInterleavedRaster(
                java.awt.image.DataBuffer.TYPE_BYTE, 16, 16, 4, null);
        // Every pixel holds the same four component values. The writer receives a bare raster with
        // no metadata, and the reader must report 4 channels.
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                r.setPixel(x, y, new int[] { 150, 100, 160, 40 });
        javax.imageio.ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
        JpegReader reader = new JpegReader(TestImages.encode(w, new javax.imageio.IIOImage(r, null, null), null));
        assertEquals(4, reader.getChannelCount(0));
        int p = ((int[]) reader.getAsArray(0, true))[5 * 16 + 5];
        // The expected colour centres each component on 0 by subtracting 128 and passes Cr before
        // Cb, in the argument order ColorConverter takes.
        int expected = ColorConverter.cmyc2rgbInt(150 - 128, 160 - 128, 100 - 128, 40 - 128);
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) within 3 each, allowing for
        // lossy coding.
        for (int s = 0; s < 24; s += 8)
            assertEquals(expected >> s & 0xFF, p >> s & 0xFF, 3);
        TestImages.Pixels k = TestImages.produce(reader.getProducer(0, 1));
        // The channel-1 producer must give the green byte of the expected colour as grey with full
        // alpha.
        assertEquals(0xFF000000 | (expected >> 8 & 0xFF) * 0x10101, k.at(5, 5), 0x030303);
    }

    @Test
    public void truncatedAndForeignData() throws IOException {
        // Keeping only the first two thirds of a 32 × 64 grey JPEG must still decode the early
        // rows: pixel (3, 8) matches the full decode. The producer must end with STATICIMAGEDONE
        // rather than an error.
        byte[] file = JpegReaderTest.jpeg(JpegReaderTest.picture(BufferedImage.TYPE_BYTE_GRAY, 32, 64), 0.9f, 0, false);
        int[] full = (int[]) new JpegReader(file).getAsArray(0, true);
        TestImages.Pixels cut = TestImages.produce(new JpegReader(Arrays.copyOf(file, file.length * 2 / 3)).getProducer(0));
        assertEquals(full[8 * 32 + 3], cut.at(3, 8));
        assertEquals(java.awt.image.ImageConsumer.STATICIMAGEDONE, cut.status);
        // cut in the restart intervals skipped above a region
        byte[] restarts = JpegReaderTest.jpeg(JpegReaderTest.picture(BufferedImage.TYPE_BYTE_GRAY, 32, 64), 0.9f, 1, false);
        // This copy uses restart markers and is cut in half. A region on the last 8 rows, below
        // the cut, must still end with STATICIMAGEDONE.
        JpegReader above = new JpegReader(Arrays.copyOf(restarts, restarts.length / 2));
        above.setROI(0, new java.awt.Rectangle(0, 56, 32, 8));
        assertEquals(java.awt.image.ImageConsumer.STATICIMAGEDONE, TestImages.produce(above.getProducer(0)).status);
        // a scan that names Huffman tables that the file does not hold
        byte[] noTable = file.clone();
        // Finds the first start-of-scan marker, FF DA. Byte i + 6 comes after the marker, the
        // 2-byte length, the component count and the first component id, so it is that component's
        // table selector. 0x11 selects table 1 for both DC and AC.
        for (int i = 0; i < noTable.length - 1; i++)
            if ((noTable[i] & 0xFF) == 0xFF && noTable[i + 1] == (byte) 0xDA) {
                noTable[i + 6] = 0x11;
                break;
            }
        // Decoding with the missing tables must end the producer with IMAGEERROR, not an
        // exception.
        assertEquals(java.awt.image.ImageConsumer.IMAGEERROR, TestImages.produce(new JpegReader(noTable).getProducer(0)).status);
        try {
            // Bytes without a JPEG start must make the constructor throw IOException.
            new JpegReader("no JPEG at all".getBytes());
            fail();
        } catch (IOException expected) {
        }
        try {
            // A file with an MNG signature must make the factory throw IOException rather than
            // return a reader.
            ReaderFactory.createReader(TestImages.write(new byte[] { (byte) 0x8A, 'M', 'N', 'G', 13, 10, 26, 10 }, ".mng"));
            fail();
        } catch (IOException expected) {
        }
    }
}
