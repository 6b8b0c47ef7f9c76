/*
 * Builds JPEG files carrying a JFIF thumbnail, an Exif APP1 with four directories and a thumbnail,
 * a Photoshop APP13 with IPTC data and a thumbnail resource, and an XMP APP1. The metadata reader
 * must find each segment in file order, and the JFIF APP0 and APP13 markers must write out and
 * read back unchanged. IPTC datasets must parse and edit in place, and the Exif directories and
 * thumbnail must read. FilterAppN must strip every APPn segment without changing the decoded
 * pixels.
 */
package com.cytania.reader.jpeg;

import static org.junit.Assert.*;

import com.cytania.reader.TestImages;
import com.cytania.reader.exif.ExifMetadataReader;
import com.cytania.reader.iptc.IPTCEditor;
import com.cytania.reader.iptc.IPTCEntry;
import com.cytania.reader.iptc.IPTCParser;
import com.cytania.reader.jfif.JFIFApp0;
import com.cytania.reader.jfif.JFIFApp13;
import com.cytania.reader.jfif.JpegMetadataReader;
import com.cytania.reader.jfif.XmpApp1;
import com.cytania.reader.psd.ImageResourceBlock;
import com.cytania.reader.psd.PSDutils;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.util.HashBag;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

import org.junit.Test;

public class JpegMetadataTest {

    /**
     * Passing the 4 × 2 image as the IIOImage's thumbnail makes ImageIO store it in the JFIF APP0
     * of a 32 × 16 JPEG.
     */
    static byte[] jpegWithJfifThumbnail() throws IOException {
        BufferedImage img = JpegReaderTest.picture(BufferedImage.TYPE_INT_RGB, 32, 16);
        BufferedImage thumb = JpegReaderTest.picture(BufferedImage.TYPE_INT_RGB, 4, 2);
        ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
        return TestImages.encode(w, new IIOImage(img, List.of(thumb), null), null);
    }

    /** an image resource block: 8BIM, id, empty name, size, data (padded) */
    public static byte[] irb(int id, byte[] data) {
        // 12 header bytes: 4 for the signature, 2 for the id, 2 for the empty padded name and 4
        // for the size. Odd-length data gets one pad byte, so the 33-byte IPTC block takes 12 + 33
        // + 1 = 46.
        ByteBuffer b = ByteBuffer.allocate(12 + data.length + (data.length & 1));
        b.put("8BIM".getBytes()).putShort((short) id).putShort((short) 0).putInt(data.length).put(data);
        return b.array();
    }

    /** a thumbnail resource holding a JPEG */
    public static byte[] thumbnailResource(byte[] jpeg) {
        // Six ints and two shorts, 28 bytes, come ahead of the JPEG. The 32 and 16 match the 32 ×
        // 16 thumbnail built in annotated(), and 96 is 32 pixels × 3 bytes.
        ByteBuffer b = ByteBuffer.allocate(28 + jpeg.length);
        b.putInt(1).putInt(32).putInt(16).putInt(96).putInt(96 * 16).putInt(jpeg.length).putShort((short) 24)
                .putShort((short) 1).put(jpeg);
        return b.array();
    }

    /**
     * Three datasets: two of record 2, dataset 25 ("hello" and "world", 2-byte length 5) and one
     * of record 2, dataset 120. The last one's length field starts with 0x80 0x02, meaning two
     * more bytes, and those hold 6. The parser keys them "225" and "2120".
     */
    static final byte[] IPTC = { 0x1C, 2, 25, 0, 5, 'h', 'e', 'l', 'l', 'o', 0x1C, 2, 25, 0, 5, 'w', 'o', 'r', 'l',
            'd', 0x1C, 2, 120, (byte) 0x80, 2, 0, 6, 'a', 'b', 'c', 'd', 'e', 'f' };

    static byte[] segment(int marker, byte[] body) {
        // The segment length counts its own two bytes and the body but not the marker.
        ByteBuffer b = ByteBuffer.allocate(4 + body.length);
        b.putShort((short) marker).putShort((short) (body.length + 2)).put(body);
        return b.array();
    }

    /** Exif APP1 body: IFD0 (Software, Exif pointer), Exif IFD (version, Interop pointer), Interop IFD, IFD1 (thumbnail) */
    static byte[] exif(byte[] thumbnail) {
        // Offsets count from the "MM" header at byte 6, big-endian like ByteBuffer's default
        // order. IFD0 at 8 ends at 8 + 2 + 24 + 4 = 38, where the Software string sits, padded to
        // 6 bytes. The Exif IFD at 44 ends at 74, which is the Interop IFD; that ends at 92, which
        // is IFD1, and IFD1 ends at 122, where the thumbnail starts.
        ByteBuffer b = ByteBuffer.allocate(6 + 122 + thumbnail.length);
        b.put("Exif\0\0".getBytes()).put("MM".getBytes()).putShort((short) 42).putInt(8);
        b.putShort((short) 2).putShort((short) 0x131).putShort((short) 2).putInt(5).putInt(38);
        b.putShort((short) 0x8769).putShort((short) 4).putInt(1).putInt(44).putInt(92);
        b.put("test\0\0".getBytes());
        b.putShort((short) 2).putShort((short) 0x9000).putShort((short) 7).putInt(4).put("0230".getBytes());
        b.putShort((short) 0xA005).putShort((short) 4).putInt(1).putInt(74).putInt(0);
        b.putShort((short) 1).putShort((short) 1).putShort((short) 2).putInt(4).put("R98\0".getBytes()).putInt(0);
        b.putShort((short) 2).putShort((short) 0x201).putShort((short) 4).putInt(1).putInt(122);
        b.putShort((short) 0x202).putShort((short) 4).putInt(1).putInt(thumbnail.length).putInt(0);
        b.put(thumbnail);
        return b.array();
    }

    static byte[] app13Body(byte[]... irbs) throws IOException {
        // The APP13 body is the "Photoshop 3.0" signature with its NUL, followed directly by the
        // resource blocks.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("Photoshop 3.0\0".getBytes());
        for (byte[] irb : irbs)
            out.write(irb);
        return out.toByteArray();
    }

    /** SOI, Exif APP1, APP13, XMP APP1, then the rest of a JPEG with a JFIF thumbnail */
    static byte[] annotated() throws IOException {
        // Writes a new SOI and the three built segments, then copies base from byte 2, so base's
        // JFIF APP0 ends up after the XMP APP1. The same 32 × 16 JPEG is the thumbnail in both
        // Exif and APP13.
        byte[] base = jpegWithJfifThumbnail();
        byte[] thumb = JpegReaderTest.jpeg(JpegReaderTest.picture(BufferedImage.TYPE_INT_RGB, 32, 16), 0.8f, 0, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xD8);
        out.write(segment(0xFFE1, exif(thumb)));
        out.write(segment(0xFFED, app13Body(irb(1028, IPTC), irb(1036, thumbnailResource(thumb)))));
        out.write(segment(0xFFE1, "http://ns.adobe.com/xap/1.0/\0<x:xmpmeta/>".getBytes()));
        out.write(base, 2, base.length - 2);
        return out.toByteArray();
    }

    @Test
    public void markersJfifAndApp13() throws IOException {
        byte[] file = annotated();
        JpegReader reader = new JpegReader(file);
        JpegMetadataReader meta = reader.getJpegMetadataReader();
        // APP1 markers are indexed in file order: the Exif one comes first, the XMP one second.
        assertEquals(1, meta.getMarkerCount(0xE0));
        assertTrue(meta.getMarker(0xE1, 0) instanceof ExifApp1);
        assertTrue(meta.getMarker(0xE1, 1) instanceof XmpApp1);
        assertTrue(meta.getMarkerCount(JpegConstants.DQT) >= 1);
        assertEquals(32, meta.getFrameHeader().width);
        assertEquals(32 * 16, ((int[]) reader.getAsArray(0, true)).length);

        JFIFApp0 app0 = (JFIFApp0) meta.getMarker(0xE0, 0);
        assertTrue(app0.isJFIF());
        assertEquals(4, app0.getThumbnailWidth());
        assertEquals(2, app0.getThumbnailHeight());
        assertEquals(1, app0.getXDensity());
        // writeApp0 output includes the marker bytes, which is why it is parsed from offset 0.
        // getLength must equal the written size minus the 2 marker bytes.
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        app0.writeApp0(written);
        JFIFApp0 back = new JFIFApp0(RandomAccessFactory.createRO(written.toByteArray()), 0);
        back.readMarker();
        assertArrayEquals(app0.getThumbnailData(), back.getThumbnailData());
        assertEquals(app0.getLength(), written.size() - 2);
        TestImages.Pixels t = TestImages.produce(back.getThumbnail());
        assertEquals(4, t.width);

        JFIFApp13 app13 = (JFIFApp13) meta.getMarker(0xED, 0);
        assertTrue(app13.hasIPTC());
        assertTrue(app13.hasThumbnail());
        // The APP13 thumbnail is the 32 × 16 JPEG, so the produced image must be 16 high.
        assertEquals(16, TestImages.produce(PSDutils.getThumbnailSource(app13.getIRBsWithThumbnails(), 0)).height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An SOI is written first, so the rewritten APP13 starts at offset 2, where it is read
        // back.
        out.write(new byte[] { (byte) 0xFF, (byte) 0xD8 });
        app13.writeApp13(out);
        JFIFApp13 again = new JFIFApp13(RandomAccessFactory.createRO(out.toByteArray()), 2);
        again.readMarker();
        // Resource 1 is the second block passed to app13Body, the thumbnail resource with id 1036.
        assertArrayEquals(app13.getIRB(1).getData(), again.getIRB(1).getData());
        assertEquals(1036, again.getIRB(1).getID());
    }

    @Test
    public void iptcParseAndEdit() {
        HashBag bag = IPTCParser.parseIPTC(IPTC);
        // Two datasets share key "225", so the bag holds two entries for it and index 1 is
        // "world".
        assertEquals(2, bag.getCount("225"));
        assertEquals("world", new String(((IPTCEntry) bag.get("225", 1)).getData()));
        assertEquals("abcdef", new String(((IPTCEntry) bag.get("2120", 0)).getData()));

        byte[] data = IPTC.clone();
        IPTCEditor editor = new IPTCEditor(data);
        // The editor works on data itself: updating the first "hello" entry must rewrite bytes 5
        // to 9 of the array and leave "world" at bytes 15 to 19 untouched.
        IPTCEntry e = editor.getEntry("225", 0);
        System.arraycopy("HELLO".getBytes(), 0, e.getData(), 0, 5);
        editor.updateEntry(e);
        assertEquals("HELLO", new String(data, 5, 5));
        assertEquals("world", new String(data, 15, 5));
    }

    @Test
    public void exifDirectoriesAndThumbnail() throws IOException {
        ExifMetadataReader exif = new ExifMetadataReader(annotated());
        exif.readMarker();
        // Four directories: IFD0, the Exif IFD, the Interop IFD and IFD1.
        assertEquals(4, exif.getIfds().size());
        ImageFileDirectory ifd0 = exif.getExifParser().getIFD(0);
        // The Software count is 5, so the value includes the trailing NUL.
        assertEquals("test\0", ifd0.getEntryByName("Software").getValue());
        assertNotNull(exif.getExifParser().getExifIFD());
        assertNotNull(exif.getExifParser().getInteroperabilityIFD());
        assertTrue(exif.hasThumbnail());
        TestImages.Pixels p = TestImages.produce(exif.getThumbnailSource());
        assertEquals(32, p.width);
        assertEquals(16, p.height);
    }

    @Test
    public void filterAppNDropsAppSegments() throws IOException {
        byte[] file = annotated();
        // After filtering, no APP0 to APP15 marker may remain, the pixels must decode the same as
        // before, and the file must still end with EOI (FF D9).
        byte[] plain = FilterAppN.filterData(file);
        JpegMetadataReader meta = new JpegReader(plain).getJpegMetadataReader();
        for (int code = 0xE0; code <= 0xEF; code++)
            assertEquals(0, meta.getMarkerCount(code));
        assertArrayEquals((int[]) new JpegReader(file).getAsArray(0, true), (int[]) new JpegReader(plain).getAsArray(0, true));
        assertEquals(0xD9, plain[plain.length - 1] & 0xFF);
        // The filtered bytes must differ from the input.
        assertTrue(Arrays.equals(file, FilterAppN.filterData(file)) == false);
        // at 3% the quantization tables hold FF E9, which is no marker
        byte[] coarse = JpegReaderTest.jpeg(JpegReaderTest.picture(BufferedImage.TYPE_INT_RGB, 32, 16), 0.03f, 0, false);
        // Filtering must not treat marker-like bytes inside the quantization tables as a segment,
        // so the decoded pixels stay the same.
        assertArrayEquals((int[]) new JpegReader(coarse).getAsArray(0, true),
                (int[]) new JpegReader(FilterAppN.filterData(coarse)).getAsArray(0, true));
    }
}
