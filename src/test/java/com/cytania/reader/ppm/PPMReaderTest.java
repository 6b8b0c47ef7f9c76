/*
 * Checks PPMReader on small hand-built PNM files in all six variants, plain and binary, bitmap,
 * grey and colour, with comments and maxvals below 255. binary() joins a Latin-1 header with raw
 * sample bytes. The tests cover rejection of short or incomplete files, channel selection, region
 * of interest, progress events, scaling down and up in two modes, the histogram and a run of the
 * example program that writes a PNG.
 */
package com.cytania.reader.ppm;

import static org.junit.Assert.*;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.ImageReader;
import com.cytania.reader.ProgressListener;
import com.cytania.reader.ReaderFactory;
import com.cytania.reader.TestImages;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PPMReaderTest {
    /**
     * Opaque black and white, used in the expected arrays.
     */
    static final int B = 0xFF000000, W = 0xFFFFFFFF;
    // 3 x 2: red green blue / white grey black
    static final int[] RGB = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, W, 0xFF808080, B };

    static byte[] binary(String header, int... bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.getBytes("ISO-8859-1"));
        // write(int) keeps only the low 8 bits, so each value becomes one byte.
        for (int b : bytes)
            out.write(b);
        return out.toByteArray();
    }

    static int[] read(byte[] file) throws IOException {
        ImageReader r = ReaderFactory.createReader(TestImages.write(file, ".pnm"));
        assertTrue(r instanceof PPMReader);
        assertEquals(3, r.getWidth(0));
        assertEquals(2, r.getHeight(0));
        return (int[]) r.getAsArray(0, true);
    }

    @Test
    public void readsAllSixFormats() throws IOException {
        // In P1 a 1 is black, and a comment line may sit after the magic number.
        assertArrayEquals(new int[] { B, W, B, W, B, W }, read(binary("P1\n# bits\n3 2\n1 0 1\n0 1 0\n")));
        // P4 packs 8 pixels per byte and pads each row to a byte: 0xA0 is 101 and 0x40 is 010.
        assertArrayEquals(new int[] { B, W, B, W, B, W }, read(binary("P4\n3 2\n", 0xA0, 0x40)));
        // With maxval 15 a sample scales by 255 / 15 = 17: 8 gives 0x88, 4 gives 0x44 and 12 gives
        // 0xCC.
        int[] grey = { 0xFF000000, 0xFF888888, W, 0xFF444444, 0xFFCCCCCC, W };
        // The header may stay on one line, with a comment before the maxval.
        assertArrayEquals(grey, read(binary("P2 3 2 # maxval\n15\n0 8 15\n4 12 15\n")));
        // maxval below 256 means one byte per sample.
        assertArrayEquals(grey, read(binary("P5\n3 2\n15\n", 0, 8, 15, 4, 12, 15)));
        assertArrayEquals(RGB, read(binary("P6\n#c\n3 2\n255\n", 255, 0, 0, 0, 255, 0, 0, 0, 255, 255, 255, 255,
                128, 128, 128, 0, 0, 0)));
        int[] rgb15 = RGB.clone();
        // At maxval 15 a sample of 8 becomes 0x88, not the 0x80 of the 255 file.
        rgb15[4] = 0xFF888888;
        assertArrayEquals(rgb15, read(binary("P3\n3 2\n15\n15 0 0 0 15 0 0 0 15\n15 15 15 8 8 8 0 0 0\n")));
    }

    @Test
    public void rejectsWhatIsNoImage() throws IOException {
        try {
            // A 3 x 2 P6 file needs 18 sample bytes; only 3 follow.
            new PPMReader(binary("P6\n3 2\n255\n", 1, 2, 3));
            fail("data too short");
        } catch (IOException expected) {
        }
        try {
            // The comment runs to the end of the file, so no maxval is left.
            new PPMReader(binary("P5\n3 2 # a comment to the end"));
            fail("no maxval");
        } catch (IOException expected) {
        }
    }

    static PPMReader rgb() throws IOException {
        return new PPMReader(binary("P6\n3 2\n255\n", 255, 0, 0, 0, 255, 0, 0, 0, 255, 255, 255, 255,
                128, 128, 128, 0, 0, 0));
    }

    @Test
    public void roiChannelAndProgress() throws IOException {
        PPMReader r = rgb();
        final List<Integer> events = new ArrayList<Integer>();
        ProgressListener pl = new ProgressListener() {
            public void imageProgress(int progress) {
                events.add(progress);
            }

            public void imageComplete() {
                events.add(-1);
            }
        };
        r.addReadProgressListener(pl, 0);
        r.addReadProgressListener(pl, 1);
        // Producer argument 1 here selects green, so pure red and blue turn black and grey stays
        // 0x80.
        TestImages.Pixels p = TestImages.produce(r.getProducer(0, 1));
        assertArrayEquals(new int[] { B, W, B, W, 0xFF808080, B }, p.argb);
        // The last event must be the completion marker -1, and a progress value of 50 must be
        // among the events.
        assertEquals(-1, (int) events.get(events.size() - 1));
        assertTrue(events.contains(50));

        events.clear();
        r.setROI(0, new Rectangle(1, 1, 2, 1));
        int[] crop = (int[]) r.getAsArray(0, true);
        assertArrayEquals(new int[] { 0xFF808080, B }, crop);
        // Reading the region into an array reports completion only, with no progress values.
        assertEquals(List.of(-1), events);
    }

    @Test
    public void scalesDownAndUp() throws IOException {
        // Each 2 x 2 quarter is flat, holding 0, 200, 100 or 50, so halving gives those values
        // whether pixels are averaged or picked.
        PPMReader r = new PPMReader(binary("P5\n4 4\n255\n", 0, 0, 200, 200, 0, 0, 200, 200, 100, 100, 50, 50,
                100, 100, 50, 50));
        ImageProducerAdapter down = (ImageProducerAdapter) r.getProducer(0);
        down.setScale(new Dimension(2, 2));
        TestImages.Pixels p = TestImages.produce(down);
        assertEquals(2, p.width);
        assertEquals(2, p.height);
        assertEquals(0, p.at(0, 0) & 0xFF);
        assertEquals(200, p.at(1, 0) & 0xFF);
        assertTrue(Math.abs((p.at(1, 1) & 0xFF) - 50) <= 1);

        ImageProducerAdapter memory = (ImageProducerAdapter) r.getProducer(0);
        memory.setScaleX(0.5f);
        memory.setScaleY(0.5f);
        memory.setOptimizeScalingFor(ImageProducerAdapter.OPTIMIZE_SCALING_MEMORY);
        // Scaling tuned for memory must give the same pixels as the size-based scaling above.
        assertArrayEquals(p.argb, TestImages.produce(memory).argb);

        PPMReader small = new PPMReader(binary("P5\n2 2\n255\n", 10, 10, 10, 10));
        ImageProducerAdapter up = (ImageProducerAdapter) small.getProducer(0);
        up.setScaleX(3);
        up.setScaleY(3);
        // Tripling a flat 2 x 2 image must give 6 x 6 with every pixel unchanged.
        p = TestImages.produce(up);
        assertEquals(6, p.width);
        assertEquals(6, p.height);
        for (int v : p.argb)
            assertEquals(0xFF0A0A0A, v);
    }

    @Test
    public void histogramWithoutScaling() throws IOException {
        ImageProducerAdapter a = (ImageProducerAdapter) rgb().getProducer(0);
        a.setCreateHistogramm(true);
        TestImages.produce(a);
        int[][] h = a.getHistogramm();
        // Channel 0 is red: 255 twice (red, white), 0 three times and 128 once.
        assertEquals(2, h[0][255]);
        assertEquals(3, h[0][0]);
        assertEquals(1, h[0][128]);
        // The test expects 3 and 1, the largest and smallest non-zero counts of channel 0.
        assertEquals(3, a.getMax()[0]);
        assertEquals(1, a.getMin()[0]);
    }

    @Test
    public void exampleWritesPng() throws Exception {
        String in = TestImages.write(binary("P3\n3 2\n255\n255 0 0 0 255 0 0 0 255\n255 255 255 128 128 128 0 0 0\n"), ".ppm");
        File out = File.createTempFile("example", ".png");
        out.deleteOnExit();
        // Runs example/ReadImage.java with the java launcher in source-file mode against the built
        // classes, merging its error output into standard output.
        Process proc = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                "target/classes", "example/ReadImage.java", in, "0", out.getPath()).redirectErrorStream(true).start();
        String text = new String(proc.getInputStream().readAllBytes());
        // The exit code must be 0; the output text is shown if it is not.
        assertEquals(text, 0, proc.waitFor());
        assertTrue(text, text.contains("PPMReader") && text.contains("images: 1") && text.contains("3 x 2, 3 channels"));
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(out);
        // Pixel (1, 0) was pure green and (1, 1) grey 128 in the PPM source.
        assertEquals(0xFF00FF00, img.getRGB(1, 0));
        assertEquals(0xFF808080, img.getRGB(1, 1));
    }
}
