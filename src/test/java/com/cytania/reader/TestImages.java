/*
 * Gives the tests image files on disk and a way to collect the pixels of an ImageProducer. write
 * and encode turn raw bytes, or an image passed through an ImageIO writer, into a temporary file
 * or a byte array. produce feeds a producer into a Pixels consumer, which converts every pixel to
 * ARGB through the colour model it comes with.
 */
package com.cytania.reader;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.IIOImage;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Helpers for the tests: files of given bytes and a consumer that keeps the
 * ARGB pixels it gets.
 */
public class TestImages {

    public static String write(byte[] data, String suffix) throws IOException {
        // The file is deleted when the JVM exits; its path is what the readers are given.
        File f = File.createTempFile("img", suffix);
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f.getPath();
    }

    public static String write(String text, String suffix) throws IOException {
        // ISO-8859-1 maps each char below 256 to one byte of the same value.
        return write(text.getBytes("ISO-8859-1"), suffix);
    }

    /**
     * Encodes image with the writer and its parameters (null for the
     * defaults).
     */
    public static byte[] encode(ImageWriter w, IIOImage image, ImageWriteParam p) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out);
        w.setOutput(ios);
        w.write(null, image, p);
        // Closing flushes the cached bytes into out, so it must come before toByteArray.
        ios.close();
        return out.toByteArray();
    }

    /**
     * Runs p and returns its pixels as ARGB, row by row; width and height
     * are those the producer announced.
     */
    public static Pixels produce(ImageProducer p) {
        Pixels c = new Pixels();
        p.startProduction(c);
        // The consumer is returned as soon as startProduction returns, so its pixels are complete
        // only if the producer delivers them on this thread.
        return c;
    }

    public static class Pixels implements ImageConsumer {
        public int width, height, status = -1;
        public int[] argb;
        public ColorModel model;

        public void setDimensions(int w, int h) {
            width = w;
            height = h;
            // setPixels writes into this array, so the dimensions must arrive before any pixels.
            argb = new int[w * h];
        }

        public void setProperties(Hashtable props) {
        }

        public void setColorModel(ColorModel m) {
            model = m;
        }

        public void setHints(int hints) {
        }

        public void setPixels(int x, int y, int w, int h, ColorModel m, byte[] pix, int off, int scan) {
            // Each pixel goes to row y + r, column x + c of the whole image. The mask in the byte
            // version turns bytes 128 to 255 into palette indices rather than negative numbers.
            for (int r = 0; r < h; r++)
                for (int c = 0; c < w; c++)
                    argb[(y + r) * width + x + c] = m.getRGB(pix[off + r * scan + c] & 0xFF);
        }

        public void setPixels(int x, int y, int w, int h, ColorModel m, int[] pix, int off, int scan) {
            for (int r = 0; r < h; r++)
                for (int c = 0; c < w; c++)
                    argb[(y + r) * width + x + c] = m.getRGB(pix[off + r * scan + c]);
        }

        public void imageComplete(int s) {
            status = s;
        }

        public int at(int x, int y) {
            return argb[y * width + x];
        }
    }
}
