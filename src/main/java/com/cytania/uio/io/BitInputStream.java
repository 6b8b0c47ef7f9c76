package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream by groups of bits, the most significant first.
 */
public class BitInputStream extends InputStream {
    private InputStream in;
    private int current;
    private int bitsLeft;

    public BitInputStream(InputStream in) {
        this.in = in;
    }

    /**
     * Returns the next n bits (at most 24), or -1 at the end.
     */
    public int readBits(int n) throws IOException {
        int v = 0;
        for (int i = 0; i < n; i++) {
            if (bitsLeft == 0) {
                current = in.read();
                if (current < 0) {
                    return -1;
                }
                bitsLeft = 8;
            }
            v = v << 1 | (current >> --bitsLeft) & 1;
        }
        return v;
    }

    public int read() throws IOException {
        return readBits(8);
    }

    public void close() throws IOException {
        in.close();
    }
}
