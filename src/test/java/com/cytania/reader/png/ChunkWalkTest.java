/*
 * Checks that PNGchunkFactory maps each chunk type read from a stream to its own class and decodes
 * its fields. PNG input comes from ImageIO with extra ancillary chunks merged into its metadata;
 * MNG input and hand-made chunks are built with chunk(), which writes length, type, data and CRC.
 * walk() reads chunks in file order, from just past the 8-byte signature up to and including the
 * first chunk of a given type. The tests check criticality and public flags, text decoding, MNG
 * defaults for fields left out, unsigned bytes, charsets and fields present only when a flag is
 * set.
 */
package com.cytania.reader.png;

import static org.junit.Assert.*;

import com.cytania.reader.TestImages;
import com.cytania.reader.mng.DISCchunk;
import com.cytania.reader.mng.ENDLchunk;
import com.cytania.reader.mng.FRAMchunk;
import com.cytania.reader.mng.LOOPchunk;
import com.cytania.reader.mng.MAGNchunk;
import com.cytania.reader.mng.MENDchunk;
import com.cytania.reader.mng.MHDRchunk;
import com.cytania.reader.mng.eXPIchunk;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.Test;

public class ChunkWalkTest {

    /**
     * Attributes come in name/value pairs; an odd count makes attributes[i + 1] go out of range.
     */
    static IIOMetadataNode node(String name, String... attributes) {
        IIOMetadataNode n = new IIOMetadataNode(name);
        for (int i = 0; i < attributes.length; i += 2)
            n.setAttribute(attributes[i], attributes[i + 1]);
        return n;
    }

    static byte[] pngWithChunks() throws IOException {
        BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_3BYTE_BGR);
        ImageWriter w = ImageIO.getImageWritersByFormatName("png").next();
        // Starts from the writer's default metadata and merges the extra chunks into it at the
        // end.
        IIOMetadata meta = w.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
        // PNG stores gamma times 100000, so 45455 reads back as 0.45455.
        root.appendChild(node("gAMA", "value", "45455"));
        root.appendChild(node("pHYs", "pixelsPerUnitXAxis", "2835", "pixelsPerUnitYAxis", "2835", "unitSpecifier",
                "meter"));
        IIOMetadataNode text = new IIOMetadataNode("tEXt");
        text.appendChild(node("tEXtEntry", "keyword", "Title", "value", "plain"));
        root.appendChild(text);
        IIOMetadataNode itxt = new IIOMetadataNode("iTXt");
        itxt.appendChild(node("iTXtEntry", "keyword", "Comment", "compressionFlag", "FALSE", "compressionMethod", "0",
                "languageTag", "en", "translatedKeyword", "Comment", "text", "international"));
        root.appendChild(itxt);
        IIOMetadataNode ztxt = new IIOMetadataNode("zTXt");
        ztxt.appendChild(node("zTXtEntry", "keyword", "Author", "compressionMethod", "deflate", "text", "packed"));
        root.appendChild(ztxt);
        root.appendChild(node("tIME", "year", "2020", "month", "1", "day", "2", "hour", "3", "minute", "4", "second",
                "5"));
        meta.mergeTree("javax_imageio_png_1.0", root);
        return TestImages.encode(w, new IIOImage(img, null, meta), null);
    }

    static List<PNGchunk> walk(byte[] file, int last) throws IOException {
        // The factory reads through the random-access view, which must start at a chunk boundary.
        RandomAccessRO ro = RandomAccessFactory.createRO(file);
        // Skips the 8-byte signature without checking it.
        ro.seek(8);
        PNGchunkFactory factory = new PNGchunkFactory();
        List<PNGchunk> chunks = new ArrayList<PNGchunk>();
        PNGchunk c;
        // The chunk of type last is added before the loop stops, so it is the list's final entry.
        do {
            c = factory.readChunk(ro);
            chunks.add(c);
        } while (c.getType() != last);
        return chunks;
    }

    @Test
    public void walksPngChunksToTheirClasses() throws IOException {
        List<PNGchunk> chunks = walk(pngWithChunks(), PNGchunk.IEND);
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (PNGchunk c : chunks) {
            classes.add(c.getClass());
            // Every chunk must pass its own checkChunk.
            assertTrue(c.getTypeAsString(), ((AbstractChunk) c).checkChunk());
            // In PNG a chunk is critical when its first type letter is upper case, which here
            // holds only for IHDR, IDAT and IEND.
            assertEquals(c.getTypeAsString(), c.getType() == PNGchunk.IHDR || c.getType() == PNGchunk.IDAT
                    || c.getType() == PNGchunk.IEND, c.isCritical());
            // The public flag is an upper-case second letter, true for every standard type used
            // here.
            assertTrue(c.isPublic());
        }
        for (Class<?> k : Arrays.asList(IHDRchunk.class, gAMAchunk.class, pHYschunk.class, tEXtchunk.class,
                zTXtchunk.class, iTXtchunk.class, tIMEchunk.class, IDATchunk.class, IENDchunk.class))
            assertTrue(k.getName(), classes.contains(k));
        for (PNGchunk c : chunks) {
            // Passes only if every PNGTextChunk in the list carries the iTXt text, so tEXt and
            // zTXt must not count as PNGTextChunk.
            if (c instanceof PNGTextChunk)
                assertEquals("international", ((PNGTextChunk) c).getText());
            if (c instanceof gAMAchunk)
                assertEquals(0.45455, ((gAMAchunk) c).getGamma(), 1e-6);
            if (c.getType() == PNGchunk.pHYs)
                assertEquals(pHYschunk.class, c.getClass());
        }
    }

    public static void chunk(DataOutputStream out, String type, byte... data) throws IOException {
        // Layout per PNG: 4-byte big-endian data length, 4-byte type, data, then a CRC-32 over
        // type and data but not the length.
        out.writeInt(data.length);
        // ISO-8859-1 turns each type letter into exactly one byte.
        byte[] t = type.getBytes("ISO-8859-1");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        // The cast keeps the low 32 bits of the CRC, which writeInt writes big-endian.
        out.writeInt((int) crc.getValue());
    }

    @Test
    public void walksMngStream() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The MNG signature differs from PNG's only in the letters after 0x8A.
        out.write(new byte[] { (byte) 0x8A, 'M', 'N', 'G', 13, 10, 26, 10 });
        chunk(out, "MHDR", new byte[28]);
        chunk(out, "FRAM", (byte) 1);
        // Nest level 0, then the big-endian iteration count 0x000003E8 = 1000.
        chunk(out, "LOOP", (byte) 0, (byte) 0, (byte) 0, (byte) 3, (byte) 0xE8);
        // First id 1, last id 2, X method 1 and MX 3; every later field is left out.
        chunk(out, "MAGN", (byte) 0, (byte) 1, (byte) 0, (byte) 2, (byte) 1, (byte) 0, (byte) 3);
        byte[] png = pngWithChunks();
        out.write(png, 8, png.length - 8);
        chunk(out, "ENDL", (byte) 0);
        chunk(out, "MEND");
        List<PNGchunk> chunks = walk(bytes.toByteArray(), PNGchunk.MEND);
        assertTrue(chunks.get(0) instanceof MHDRchunk);
        assertEquals(1, ((FRAMchunk) chunks.get(1)).getFramingMode());
        assertEquals(1000, ((LOOPchunk) chunks.get(2)).getIterationCount());
        // the fields that a short MAGN leaves out take their defaults
        MAGNchunk magn = (MAGNchunk) chunks.get(3);
        assertEquals(3, magn.getMy());
        assertEquals(3, magn.getMb());
        assertEquals(1, magn.getyMethod());
        // The object id is read as a big-endian 2-byte value from the data, here 0x0005.
        assertEquals(5, new DISCchunk(0, new byte[] { 0, 5 }, 0).getObjectId(0));
        assertTrue(chunks.get(chunks.size() - 2) instanceof ENDLchunk);
        assertTrue(chunks.get(chunks.size() - 1) instanceof MENDchunk);
    }

    @Test
    public void readsChunkFieldsUnsignedInTheirCharsetsAndByFlags() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Eight zero bytes stand in the signature's place; walk skips them unread.
        out.write(new byte[8]);
        // A 1 x 1 image, depth 8, colour type 6 (RGBA).
        chunk(out, "IHDR", (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 8,
                (byte) 6, (byte) 0, (byte) 0, (byte) 0);
        // After an RGBA header, bKGD holds three 16-bit samples, here 1, 2 and 3.
        chunk(out, "bKGD", (byte) 0, (byte) 1, (byte) 0, (byte) 2, (byte) 0, (byte) 3);
        // A second header with colour type 3 (palette) changes how the next bKGD is read.
        chunk(out, "IHDR", (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 8,
                (byte) 3, (byte) 0, (byte) 0, (byte) 0);
        // Now bKGD is one palette index; 200 must read unsigned, not as -56.
        chunk(out, "bKGD", (byte) 200);
        ByteArrayOutputStream itxt = new ByteArrayOutputStream();
        // Keyword in Latin-1, a null, compression flag 0, method 0 and language "de" ended by a
        // null.
        itxt.write("Gr\u00f6\u00dfe\0\0\0de\0".getBytes("ISO-8859-1"));
        // Translated keyword and text follow in UTF-8, separated by a null.
        itxt.write("Gr\u00f6\u00dfe\0Ma\u00df".getBytes("UTF-8"));
        chunk(out, "iTXt", itxt.toByteArray());
        // 130 is above 127, so the nest level must be read unsigned.
        chunk(out, "ENDL", (byte) 130);
        // Snapshot id 0x0080 = 128, then the name "a".
        chunk(out, "eXPI", (byte) 0, (byte) 128, (byte) 'a');
        // Mode 1, an empty name ended by 0, then change flags delay 0, timeout 2, clipping 0 and
        // sync 0, so only the 4-byte timeout 5 follows and the delay keeps its default 1.
        chunk(out, "FRAM", (byte) 1, (byte) 0, (byte) 0, (byte) 2, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                (byte) 5);
        // With no null after it, the subframe name runs to the end of the data.
        chunk(out, "FRAM", (byte) 4, (byte) 'a', (byte) 'b');
        chunk(out, "IEND");
        List<PNGchunk> c = walk(bytes.toByteArray(), PNGchunk.IEND);
        assertArrayEquals(new short[] { 1, 2, 3 }, ((bKGDchunk) c.get(1)).getColor());
        assertArrayEquals(new short[] { 200 }, ((bKGDchunk) c.get(3)).getColor());
        iTXtchunk text = (iTXtchunk) c.get(4);
        assertEquals("Gr\u00f6\u00dfe", text.getKeyword());
        assertEquals("Gr\u00f6\u00dfe", text.getTranslatedKeyword());
        assertEquals("Ma\u00df", text.getText());
        assertEquals(130, ((ENDLchunk) c.get(5)).getNestLevel());
        assertEquals(128, ((eXPIchunk) c.get(6)).getSnapshotId());
        FRAMchunk timeoutOnly = (FRAMchunk) c.get(7);
        assertEquals(5, timeoutOnly.getTimeout());
        assertEquals(1, timeoutOnly.getInterframeDelay());
        assertEquals("ab", ((FRAMchunk) c.get(8)).getSubfameName());
    }
}
