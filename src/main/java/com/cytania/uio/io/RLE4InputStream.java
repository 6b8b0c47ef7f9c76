package com.cytania.uio.io;

import java.io.IOException;

/**
 * BMP RLE4 data: a pixel a 4-bit nibble, the high one first.
 */
public class RLE4InputStream extends RLEInputStream {
    private BitInputStream in;
    private int absoluteLength;

    public RLE4InputStream(BitInputStream in) {
        this.in = in;
    }

    private int next(int bits) throws IOException {
        int v = in.readBits(bits);
        if (v < 0) {
            throw new EndOfBitmapException();
        }
        return v;
    }

    protected int nextByte() throws IOException {
        return next(8);
    }

    protected void startAbsolute(int n) {
        absoluteLength = n;
    }

    protected int nextAbsolute() throws IOException {
        int v = next(4);
        if (absoluteLeft == 0) {
            // to the end of the byte, then of the 16-bit word
            if ((absoluteLength & 1) != 0) {
                next(4);
            }
            if (((absoluteLength + 1) / 2 & 1) != 0) {
                next(8);
            }
        }
        return v;
    }

    protected int runPixel(int value, int i) {
        // the two nibbles alternate, the high one first
        return (i & 1) == 0 ? value >> 4 : value & 0xF;
    }

    public void close() throws IOException {
        in.close();
    }
}
