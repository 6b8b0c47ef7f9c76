/*
 * Checks PsdMetadataReader and the PSDutils helpers on an in-memory RGB PSD of 7 x 5 pixels that
 * carries chosen image resource blocks. The test covers size and depth, a JPEG thumbnail, lookups
 * by resource id, and an XMP packet too long for a 16-bit length. It then checks that
 * ImageResourceBlock copies an odd-sized block into a buffer at an offset, and that data without
 * the PSD signature is refused.
 */
package com.cytania.reader.psd;

import static org.junit.Assert.*;

import com.cytania.reader.TestImages;
import com.cytania.reader.jpeg.JpegMetadataTest;
import com.cytania.reader.jpeg.JpegReaderTest;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.util.ImageData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class PsdMetadataTest {

    /** an RGB PSD header, empty colour mode data, then the given resources */
    static byte[] psd(byte[]... irbs) throws IOException {
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        for (byte[] irb : irbs)
            res.write(irb);
        // 26 header bytes, the two section lengths, the resources, then 6 zero bytes that read as
        // an empty layer section and raw compression
        ByteBuffer b = ByteBuffer.allocate(26 + 4 + 4 + res.size() + 4 + 2);
        // height 5 comes before width 7, so getWidth must give 7; the depth of 8 is what getBPPs
        // reports
        b.put("8BPS".getBytes()).putShort((short) 1).put(new byte[6]).putShort((short) 3).putInt(5).putInt(7)
                .putShort((short) 8).putShort((short) 3).putInt(0).putInt(res.size()).put(res.toByteArray());
        return b.array();
    }

    @Test
    public void sizeResourcesThumbnailAndXmp() throws IOException {
        byte[] thumb = JpegReaderTest.jpeg(JpegReaderTest.picture(BufferedImage.TYPE_INT_RGB, 32, 16), 0.8f, 0, false);
        // longer than a 16-bit length
        String packet = "<x:xmpmeta>" + "psd ".repeat(17000) + "</x:xmpmeta>";
        byte[] xmp = packet.getBytes();
        byte[] file = psd(JpegMetadataTest.irb(1005, new byte[16]),
                JpegMetadataTest.irb(1036, JpegMetadataTest.thumbnailResource(thumb)), JpegMetadataTest.irb(1060, xmp));
        PsdMetadataReader reader = new PsdMetadataReader(RandomAccessFactory.createRO(file));
        assertEquals(7, reader.getWidth());
        assertEquals(5, reader.getHeight());
        assertEquals(8, reader.getBPPs());
        assertTrue(reader.hasThumbnail());
        assertEquals(32, TestImages.produce(reader.getThumbnailSource()).width);
        ImageData data = reader.getThumbnail();
        assertEquals(16, data.height);
        // one buffer entry per thumbnail pixel
        assertEquals(32 * 16, data.buffer.length);
        assertEquals(1, PSDutils.getIRBs(reader, new int[] { 1036 }).length);
        assertEquals(2, PSDutils.countIRBs(reader, new int[] { 1005, 1060 }));
        assertTrue(Arrays.equals(new String[] { packet }, PSDutils.getXMP(reader)));

        // written behind other bytes, a block of odd size keeps them and pads itself
        byte[] odd = JpegMetadataTest.irb(1005, new byte[] { 1, 2, 3 });
        // four filler bytes of 9, then exactly enough room for the block
        byte[] buf = new byte[4 + odd.length];
        Arrays.fill(buf, (byte) 9);
        new ImageResourceBlock(RandomAccessFactory.createRO(odd)).getIrb(buf, 4);
        assertArrayEquals(odd, Arrays.copyOfRange(buf, 4, buf.length));
        assertEquals(9, buf[3]);

        try {
            // forty zero bytes carry no PSD signature, so the constructor must throw IOException
            new PsdMetadataReader(RandomAccessFactory.createRO(new byte[40]));
            fail();
        } catch (IOException expected) {
        }
    }
}
