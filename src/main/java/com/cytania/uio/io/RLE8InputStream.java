/*
 * Supplies the byte-per-pixel hooks that RLEInputStream calls from its read loop; every pixel is
 * one whole byte.
 */
package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * BMP RLE8 data: a pixel a byte.
 */
public class RLE8InputStream extends RLEInputStream {
    private InputStream in;
    private boolean pad;

    public RLE8InputStream(InputStream in) {
        this.in = in;
    }

    protected int nextByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EndOfBitmapException();
        }
        return b;
    }

    protected void startAbsolute(int n) {
        // absolute runs are padded to a 16-bit word
        pad = (n & 1) != 0;
    }

    protected int nextAbsolute() throws IOException {
        int v = nextByte();
        // RLEInputStream decrements absoluteLeft before it calls this method, so 0 marks the last
        // pixel. A run of 3 therefore reads 3 bytes plus 1 pad byte, 4 bytes in all.
        if (absoluteLeft == 0 && pad) {
            nextByte();
        }
        return v;
    }

    protected int runPixel(int value, int i) {
        return value;
    }

    public void close() throws IOException {
        in.close();
    }
}
