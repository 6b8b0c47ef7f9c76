/*
 * Builds tiny CRW, CR2, THM and MRW files byte by byte around JPEGs from JpegReaderTest's helpers.
 * Each test checks that ReaderFactory, or ThmMetadataReader, finds the embedded images and gives
 * back their sizes, channels, bytes or pixels as built. The buffers are little-endian, except in
 * the MRW test, which keeps ByteBuffer's default big-endian order.
 */
package com.cytania.reader.crw;

import static org.junit.Assert.*;

import com.cytania.reader.ImageReader;
import com.cytania.reader.ReaderFactory;
import com.cytania.reader.TestImages;
import com.cytania.reader.jpeg.JpegReaderTest;
import com.cytania.reader.mrw.MRWReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;

public class CameraFormatsTest {

    static byte[] jpeg(int w, int h) throws IOException {
        return JpegReaderTest.jpeg(JpegReaderTest.picture(BufferedImage.TYPE_INT_RGB, w, h), 0.9f, 0, false);
    }

    @Test
    public void crwGivesImageAndThumbnail() throws IOException {
        byte[] thumb = jpeg(16, 8), image = jpeg(48, 32);
        // The heap holds both JPEGs, a 2-byte record count, two 10-byte records and a 4-byte
        // offset of that count.
        int t = thumb.length, j = image.length, heap = t + j + 2 + 20 + 4;
        ByteBuffer b = ByteBuffer.allocate(26 + heap).order(ByteOrder.LITTLE_ENDIAN);
        // The header takes 26 bytes: byte order, header length 26, the signature, two shorts and 8
        // zero bytes, so the heap starts at offset 26.
        b.put("II".getBytes()).putInt(26).put("HEAPCCDR".getBytes()).putShort((short) 2).putShort((short) 1).put(new byte[8]);
        b.put(thumb).put(image).putShort((short) 2);
        // Each record is a tag, a size and an offset from the start of the heap. The last int
        // points at the record count, at t + j.
        b.putShort((short) 0x2008).putInt(t).putInt(0).putShort((short) 0x2007).putInt(j).putInt(t).putInt(t + j);
        ImageReader r = ReaderFactory.createReader(TestImages.write(b.array(), ".crw"));
        assertTrue(r instanceof CRWReader);
        assertEquals(48, r.getWidth(0));
        assertEquals(16, r.getWidth(2));
        assertEquals(3, r.getChannelCount(2));
        // no preview in this file
        assertEquals(-1, r.getChannelCount(1));
        assertEquals(32, TestImages.produce(r.getProducer(0)).height);
        assertEquals(8, TestImages.produce(r.getProducer(2)).height);
    }

    @Test
    public void cr2GivesPreviewAndThumbnail() throws IOException {
        byte[] preview = jpeg(40, 24), thumb = jpeg(16, 8);
        // IFD0 at 16 holds a count, 5 entries of 12 bytes and a next offset, so IFD1 starts at 82.
        // The JPEG data then starts at 82 + 2 + 24 + 4 = 112.
        int ifd0 = 16, ifd1 = ifd0 + 2 + 5 * 12 + 4, data = ifd1 + 2 + 2 * 12 + 4;
        ByteBuffer b = ByteBuffer.allocate(data + preview.length + thumb.length).order(ByteOrder.LITTLE_ENDIAN);
        // A TIFF header pointing at IFD0 at 16, then "CR", a short 2 and a zero int, which fill
        // the first 16 bytes.
        b.put("II".getBytes()).putShort((short) 42).putInt(ifd0).put("CR".getBytes()).putShort((short) 2).putInt(0);
        b.putShort((short) 5);
        // TIFF width 40, height 24, compression 6, strip offset and strip byte count. In
        // little-endian order a SHORT value sits in the low bytes of the int.
        for (int[] e : new int[][] { { 256, 3, 40 }, { 257, 3, 24 }, { 259, 3, 6 }, { 273, 4, data }, { 279, 4, preview.length } })
            b.putShort((short) e[0]).putShort((short) e[1]).putInt(1).putInt(e[2]);
        b.putInt(ifd1).putShort((short) 2);
        // Tags 513 and 514 give the thumbnail's offset and length; the final zero ends the IFD
        // chain.
        b.putShort((short) 513).putShort((short) 4).putInt(1).putInt(data + preview.length);
        b.putShort((short) 514).putShort((short) 4).putInt(1).putInt(thumb.length).putInt(0);
        b.put(preview).put(thumb);
        ImageReader r = ReaderFactory.createReader(TestImages.write(b.array(), ".cr2"));
        assertTrue(r instanceof CR2Reader);
        assertEquals(2, r.getImageCount());
        assertEquals(24, TestImages.produce(r.getProducer(0)).height);
        CR2Reader cr2 = (CR2Reader) r;
        assertEquals(16, TestImages.produce(cr2.getThumbnail()).width);
        File out = File.createTempFile("thumb", ".jpg");
        out.deleteOnExit();
        assertTrue(cr2.saveThumbnail(out.getPath()));
        assertArrayEquals(thumb, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void thmGivesDirectoriesAndThumbnail() throws IOException {
        byte[] image = jpeg(24, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // SOI, then an APP1 marker whose big-endian length 22 counts its own 2 bytes, "Exif\0\0"
        // and the 14 TIFF bytes.
        out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 22 });
        out.write("Exif\0\0II".getBytes());
        // The rest of the TIFF header points at offset 8, where an IFD with no entries and no next
        // IFD follows.
        out.write(new byte[] { 42, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        out.write(image, 2, image.length - 2); // the image goes on after the APP1, without an SOI of its own
        ThmMetadataReader thm = new ThmMetadataReader(new File(TestImages.write(out.toByteArray(), ".thm")));
        thm.readMarker();
        assertEquals(1, thm.getIfds().size());
        assertTrue(thm.hasThumbnail());
        // The extracted thumbnail is expected to be the same bytes as image, SOI included.
        assertArrayEquals(image, thm.extractThumbnail());
        assertEquals(16, TestImages.produce(thm.getThumbnailSource()).height);
    }

    @Test
    public void mrwGivesRgbThroughTheBayerFilter() throws IOException {
        int w = 6, h = 4;
        ByteBuffer ttw = ByteBuffer.allocate(48);
        ttw.put("MM".getBytes()).putShort((short) 42).putInt(8).putShort((short) 0).putInt(0);
        // Each block is an 8-byte header plus its body: PRD 24, TTW 48, WBG 12, RIF 4 and an empty
        // PAD.
        int length = 8 + 24 + 8 + 48 + 8 + 12 + 8 + 4 + 8 + 0;
        ByteBuffer b = ByteBuffer.allocate(8 + length + w * h * 2);
        b.put(new byte[] { 0, 'M', 'R', 'M' }).putInt(length);
        b.put(new byte[] { 0, 'P', 'R', 'D' }).putInt(24).put(new byte[8]).putShort((short) h).putShort((short) w)
                .putShort((short) h).putShort((short) w).put(new byte[] { 12, 12, 0x52, 0 }).putShort((short) 0).putShort((short) 1);
        b.put(new byte[] { 0, 'T', 'T', 'W' }).putInt(48).put(ttw.array());
        b.put(new byte[] { 0, 'W', 'B', 'G' }).putInt(12).put(new byte[4]).putShort((short) 256).putShort((short) 256)
                .putShort((short) 256).putShort((short) 256);
        b.put(new byte[] { 0, 'R', 'I', 'F' }).putInt(4).put(new byte[4]);
        b.put(new byte[] { 0, 'P', 'A', 'D' }).putInt(0);
        // RGGB: red 4095, green 1024, blue 0
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                b.putShort((short) ((x & 1) + (y & 1) == 0 ? 4095 : (x & 1) + (y & 1) == 1 ? 1024 : 0));
        ImageReader r = ReaderFactory.createReader(TestImages.write(b.array(), ".mrw"));
        assertTrue(r instanceof MRWReader);
        assertEquals(6, r.getWidth(0));
        // With every site of a colour holding the same value, every demosaiced pixel is expected
        // to be 0xFFFF8000.
        for (int p : (int[]) r.getAsArray(0, true))
            assertEquals(0xFFFF8000, p);
        TestImages.Pixels raw = TestImages.produce(((MRWReader) r).getBayer());
        // In the raw Bayer view, the red site (0, 0) at 4095 shows as white and the blue site (1,
        // 1) at 0 shows as black.
        assertEquals(0xFFFFFFFF, raw.at(0, 0));
        assertEquals(0xFF000000, raw.at(1, 1));
    }
}
