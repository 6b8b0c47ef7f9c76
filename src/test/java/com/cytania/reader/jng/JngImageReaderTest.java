/*
 * Assembles a JNG file by hand and checks that the factory picks the JNG reader and decodes it
 * with alpha. The colour comes from a JPEG written by ImageIO, split over two JDAT chunks. The
 * alpha comes from the compressed data of a grey PNG, copied as an IDAT chunk. The decoded ARGB
 * must join the JPEG colour with the PNG's left-to-right alpha ramp.
 */
package com.cytania.reader.jng;

import static org.junit.Assert.*;

import com.cytania.reader.ImageReader;
import com.cytania.reader.ReaderFactory;
import com.cytania.reader.TestImages;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.png.ChunkWalkTest;
import com.cytania.reader.png.PngReaderTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

public class JngImageReaderTest {

    @Test
    public void decodesColourAndAlpha() throws IOException {
        BufferedImage colour = new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB);
        BufferedImage alpha = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 16; x++) {
                colour.setRGB(x, y, 0x3060C0);
                // Column x gets alpha x * 16, from 0 at the left edge up to 240 at column 15.
                alpha.getRaster().setSample(x, y, 0, x * 16);
            }
        ByteArrayOutputStream jpegOut = new ByteArrayOutputStream();
        ImageIO.write(colour, "jpeg", jpegOut);
        byte[] jpeg = jpegOut.toByteArray();
        byte[] png = PngReaderTest.png(alpha, false);
        // the IDAT payload of the grey PNG: the chunk after IHDR (8 + 25 bytes)
        int idatLength = ByteBuffer.wrap(png, 33, 4).getInt();

        // The JNG signature comes first, then JHDR with width 16 and height 8, two JDAT chunks,
        // the alpha IDAT and IEND.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] { (byte) 0x8B, 'J', 'N', 'G', 13, 10, 26, 10 });
        ChunkWalkTest.chunk(out, "JHDR", ByteBuffer.allocate(16).putInt(16).putInt(8)
                .put(new byte[] { 14, 8, 8, 0, 8, 0, 0, 0 }).array());
        // Splitting the JPEG at byte 100 over two JDAT chunks means the reader must join chunk
        // payloads before decoding.
        ChunkWalkTest.chunk(out, "JDAT", Arrays.copyOf(jpeg, 100));
        ChunkWalkTest.chunk(out, "JDAT", Arrays.copyOfRange(jpeg, 100, jpeg.length));
        // The IDAT payload starts at 41: 33 bytes of signature and IHDR, then the 4-byte length
        // and the 4-byte chunk type.
        ChunkWalkTest.chunk(out, "IDAT", Arrays.copyOfRange(png, 41, 41 + idatLength));
        ChunkWalkTest.chunk(out, "IEND");

        ImageReader r = ReaderFactory.createReader(TestImages.write(bytes.toByteArray(), ".jng"));
        assertTrue(r instanceof JngImageReader);
        assertEquals(16, r.getWidth(0));
        assertEquals(4, r.getChannelCount(0));
        int[] argb = (int[]) r.getAsArray(0, true);
        // The expected colour comes from decoding the bare JPEG, because lossy coding need not
        // return 0x3060C0 exactly.
        int rgb = ((int[]) new JpegReader(jpeg).getAsArray(0, true))[0] & 0xFFFFFF;
        // Row 3 is checked: index 3 * 16 + x. For x = 2 the expected pixel is 0x20 << 24 combined
        // with the decoded colour.
        for (int x = 0; x < 16; x++)
            assertEquals(x * 16 << 24 | rgb, argb[3 * 16 + x]);
    }
}
