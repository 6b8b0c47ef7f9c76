/*
 * Builds Photoshop files byte by byte in memory and checks what PSDReader decodes from them. psd()
 * writes the header, the colour mode data, an empty resource section, the layer section the caller
 * gives and the composite planes, either raw or as one PackBits run per row. plane() makes planes
 * in which each row holds a single value. pixels() reads the last image, which is the composite.
 * The first test covers the composite in bitmap, grey, indexed, RGB, CMYK and Lab modes and at 16
 * bits; the second covers three layers, regions of interest and single-channel producers.
 */
package com.cytania.reader.psd;

import static org.junit.Assert.*;

import com.cytania.reader.ImageReader;
import com.cytania.reader.ReaderFactory;
import com.cytania.reader.TestImages;
import com.cytania.uio.RandomAccessFactory;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class PSDReaderTest {

    /** header, colour mode data, no resources, the layer section, then the composite planes */
    static byte[] psd(int mode, int depth, int w, int h, byte[] colourData, byte[] layers, boolean rle, int[][] planes)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // signature and version 1; the six zero bytes fill the reserved field
        out.writeBytes("8BPS");
        out.writeShort(1);
        out.write(new byte[6]);
        // the channel count is the number of planes passed, so every plane written below is
        // counted
        out.writeShort(planes.length);
        // height goes before width, in the order the header keeps
        out.writeInt(h);
        out.writeInt(w);
        out.writeShort(depth);
        out.writeShort(mode);
        // the indexed test passes its 768-byte palette here; the other tests pass nothing
        out.writeInt(colourData.length);
        out.write(colourData);
        // a zero-length image resource section
        out.writeInt(0);
        // the caller passes the section body, and its length prefix is added here
        out.writeInt(layers.length);
        out.write(layers);
        // 1 selects PackBits, 0 raw bytes
        out.writeShort(rle ? 1 : 0);
        // bytes per row rounded up: 3 pixels at 8 bits give 3, at 1 bit (3 + 7) / 8 = 1, at 16
        // bits 6
        int rowBytes = (w * depth + 7) / 8;
        // the whole table of row byte counts, 2 for every row of every plane, comes before any row
        // data
        if (rle) {
            // each row one repeat run of its first byte
            for (int[] plane : planes)
                for (int y = 0; y < h; y++)
                    out.writeShort(2);
            for (int[] plane : planes)
                for (int y = 0; y < h; y++) {
                    // for 3 bytes the header is -2, which PackBits reads as 3 copies of the next
                    // byte, so a row's first byte stands for the whole row and only rows of one
                    // value survive
                    out.write(1 - rowBytes);
                    out.write(plane[y * rowBytes]);
                }
        } else {
            // each int goes out as its low byte, so a plane must hold h * rowBytes byte values
            for (int[] plane : planes)
                for (int v : plane)
                    out.write(v);
        }
        return bytes.toByteArray();
    }

    /**
     * every pixel takes its row's value: plane(3, 2, 255, 0) gives 255, 255, 255, 0, 0, 0; for 16
     * bits w is bytes per row, so plane(6, 2, ...) gives 6
     */
    static int[] plane(int w, int h, int... rows) {
        int[] p = new int[w * h];
        for (int i = 0; i < p.length; i++)
            p[i] = rows[i / w];
        return p;
    }

    /**
     * with layers the composite comes after them; without layers it is the only image
     */
    static int[] pixels(byte[] file) throws IOException {
        ImageReader r = new PSDReader(RandomAccessFactory.createRO(file));
        return (int[]) r.getAsArray(r.getImageCount() - 1, true);
    }

    @Test
    public void decodesCompositeOfEveryMode() throws IOException {
        // row 0 has red 255, green 0, blue 10, giving 0xFFFF000A; row 1 gives 0xFF0080FF
        int[] r = plane(3, 2, 255, 0), g = plane(3, 2, 0, 128), b = plane(3, 2, 10, 255);
        int[] rgb = { 0xFFFF000A, 0xFFFF000A, 0xFFFF000A, 0xFF0080FF, 0xFF0080FF, 0xFF0080FF };
        byte[] raw = psd(3, 8, 3, 2, new byte[0], new byte[0], false, new int[][] { r, g, b });
        // reading a written .psd file through ReaderFactory checks that the factory picks
        // PSDReader
        ImageReader factory = ReaderFactory.createReader(TestImages.write(raw, ".psd"));
        assertTrue(factory instanceof PSDReader);
        assertEquals(1, factory.getImageCount());
        assertArrayEquals(rgb, (int[]) factory.getAsArray(0, true));
        assertArrayEquals(rgb, pixels(psd(3, 8, 3, 2, new byte[0], new byte[0], true, new int[][] { r, g, b })));

        // grey 128 fills all three colour bytes; index 4 is row 1, column 1
        assertEquals(0xFF808080, pixels(psd(1, 8, 3, 2, new byte[0], new byte[0], false, new int[][] { plane(3, 2, 128, 128) }))[4]);
        // the palette holds 256 reds, then 256 greens, then 256 blues, so entry 5 is red 200
        // (0xC8), green 100 (0x64), blue 0
        byte[] table = new byte[768];
        table[5] = (byte) 200; // red of entry 5
        table[256 + 5] = 100;
        assertEquals(0xFFC86400, pixels(psd(2, 8, 3, 2, table, new byte[0], false, new int[][] { plane(3, 2, 5, 5) }))[0]);
        // row 0 is 0x40, with bits 0, 1, 0: a set bit comes out black and a clear bit white (-1);
        // row 1 is 0xE0, all black
        int[] bitmap = pixels(psd(0, 1, 3, 2, new byte[0], new byte[0], false, new int[][] { { 0x40, 0xE0 } }));
        assertArrayEquals(new int[] { -1, 0xFF000000, -1, 0xFF000000, 0xFF000000, 0xFF000000 }, bitmap);
        int[] white = plane(3, 2, 255, 255), none = plane(3, 2, 0, 255);
        // CMYK bytes are stored inverted, 255 meaning no ink: cyan 0 with the rest at 255 gives
        // pure cyan 0xFF00FFFF, and the all-255 row 1 gives white
        int[] cmyk = pixels(psd(4, 8, 3, 2, new byte[0], new byte[0], false, new int[][] { none, white, white, white }));
        assertEquals(0xFF00FFFF, cmyk[0]);
        assertEquals(0xFFFFFFFF, cmyk[3]);
        // L 255 over a and b of 128 should come out near white and L 0 black; the check on lab[0]
        // leaves room for rounding
        int[] lab = pixels(psd(9, 8, 3, 2, new byte[0], new byte[0], false,
                new int[][] { plane(3, 2, 255, 0), plane(3, 2, 128, 128), plane(3, 2, 128, 128) }));
        assertEquals(0xFF000000, lab[3]);
        assertTrue(Integer.toHexString(lab[0]), (lab[0] & 0xFF) > 240 && (lab[0] >> 8 & 0xFF) > 240);
        // 16-bit planes hold two big-endian bytes per sample: red is 0xFF00 in row 0 and green and
        // blue are 0x0101, and 0xFFFF0101 matches keeping each high byte
        int[] wide = { 255, 0, 255, 0, 255, 0, 1, 2, 1, 2, 1, 2 };
        assertEquals(0xFFFF0101, pixels(psd(3, 16, 3, 2, new byte[0], new byte[0], false,
                new int[][] { wide, plane(6, 2, 1, 1), plane(6, 2, 1, 1) }))[0]);
    }

    /** one layer record: bounds, the channels (id, length of 2 + w*h), normal blending, no extra data but ranges */
    static void layer(DataOutputStream out, int top, int left, int bottom, int right, int... ids) throws IOException {
        out.writeInt(top);
        out.writeInt(left);
        out.writeInt(bottom);
        out.writeInt(right);
        out.writeShort(ids.length);
        for (int id : ids) {
            out.writeShort(id);
            // each channel's length is 2 bytes of compression tag plus one byte per pixel, so the
            // channel data written later must match it exactly
            out.writeInt(2 + (bottom - top) * (right - left));
        }
        // after the blend signature and key come opacity 255 and three zero bytes
        out.writeBytes("8BIMnorm");
        out.write(new byte[] { (byte) 255, 0, 0, 0 });
        // the length 12 covers exactly the three zero ints after it, so the next record starts
        // right behind them
        out.writeInt(12);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
    }

    @Test
    public void layersRoiAndChannels() throws IOException {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(info);
        // three records come first, then every layer's channel data in record order
        out.writeShort(3);
        layer(out, 0, 0, 2, 2, 0, 1, 2);
        layer(out, 1, 1, 3, 4, -1, 0, 1, 2);
        layer(out, 0, 0, 1, 4, -1, 0, 1, 2);
        // raw channel c has row 0 at c * 100 and row 1 at 1, so red 0, green 100, blue 200 give
        // 0xFF0064C8
        for (int c = 0; c < 3; c++) {
            out.writeShort(0);
            out.write(new byte[] { (byte) (c * 100), (byte) (c * 100), 1, 1 });
        }
        // layer 1's channels, in the order of its ids: alpha 7, red 10 to 60, green 0, blue 9
        int[][] second = { { 7, 7, 7, 7, 7, 7 }, { 10, 20, 30, 40, 50, 60 }, { 0, 0, 0, 0, 0, 0 }, { 9, 9, 9, 9, 9, 9 } };
        for (int[] ch : second) {
            out.writeShort(0);
            for (int v : ch)
                out.write(v);
        }
        // raw alpha and green, PackBits red and blue: one run of 4 in the row
        out.write(new byte[] { 0, 0, -1, -1, -1, -1, 0, 1, 0, 2, -3, 50, 0, 0, 1, 2, 3, 4, 0, 1, 0, 2, -3, 70 });
        ByteArrayOutputStream section = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(section);
        // the length of the layer info, then the info, then a zero-length global mask
        s.writeInt(info.size());
        s.write(info.toByteArray());
        s.writeInt(0);
        byte[] file = psd(3, 8, 4, 3, new byte[0], section.toByteArray(), false,
                new int[][] { plane(4, 3, 1, 2, 3), plane(4, 3, 4, 5, 6), plane(4, 3, 7, 8, 9) });
        PSDReader r = new PSDReader(RandomAccessFactory.createRO(file));
        // three layers plus the composite
        assertEquals(4, r.getImageCount());
        assertEquals(2, r.getWidth(0));
        assertEquals(3, r.getWidth(1));
        assertEquals(2, r.getHeight(1));
        assertEquals(4, r.getChannelCount(1));
        assertArrayEquals(new int[] { 0xFF0064C8, 0xFF0064C8, 0xFF010101, 0xFF010101 }, (int[]) r.getAsArray(0, true));
        int[] layer = (int[]) r.getAsArray(1, true);
        // the alpha of 7 does not reach the pixels, which stay 0xFF; the last pixel, index 5, has
        // red 60 (0x3C)
        assertEquals(0xFF0A0009, layer[0]);
        assertEquals(0xFF3C0009, layer[5]);
        // red run 50 (0x32), raw green 1 to 4, blue run 70 (0x46)
        assertArrayEquals(new int[] { 0xFF320146, 0xFF320246, 0xFF320346, 0xFF320446 }, (int[]) r.getAsArray(2, true));
        // row 1 of the composite holds 2, 5 and 8
        assertEquals(0xFF020508, ((int[]) r.getAsArray(3, true))[4]);

        // the region is in the layer's own coordinates, so at(1, 0) is layer pixel (2, 1), index
        // 5, with red 60
        r.setROI(1, new Rectangle(1, 1, 2, 1));
        TestImages.Pixels roi = TestImages.produce(r.getProducer(1));
        assertEquals(2, roi.width);
        assertEquals(0xFF3C0009, roi.at(1, 0));
        // channel 0 of the composite comes out as grey; row 2 of the red plane is 3
        TestImages.Pixels red = TestImages.produce(r.getProducer(3, 0));
        assertEquals(0xFF030303, red.at(0, 2));

        // a 1 x 1 composite: the empty global mask takes none of its bytes
        assertEquals(4, new PSDReader(RandomAccessFactory.createRO(psd(3, 8, 1, 1, new byte[0], section.toByteArray(),
                false, new int[][] { { 1 }, { 4 }, { 7 } }))).getImageCount());
    }
}
