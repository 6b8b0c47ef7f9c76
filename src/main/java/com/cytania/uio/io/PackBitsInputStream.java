package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes PackBits data: a header byte n of 0 to 127 copies the next n + 1
 * bytes, -1 to -127 repeats the next byte 1 - n times, -128 is skipped.
 */
public class PackBitsInputStream extends InputStream {
    private InputStream in;
    private int literalLeft, repeatLeft, repeatValue;

    public PackBitsInputStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        while (true) {
            if (literalLeft > 0) {
                literalLeft--;
                return in.read();
            }
            if (repeatLeft > 0) {
                repeatLeft--;
                return repeatValue;
            }
            int n = in.read();
            if (n < 0) {
                return -1;
            }
            n = (byte) n;
            if (n >= 0) {
                literalLeft = n + 1;
            } else if (n != -128) {
                repeatValue = in.read();
                if (repeatValue < 0) {
                    return -1;
                }
                repeatLeft = 1 - n;
            }
        }
    }

    public void close() throws IOException {
        in.close();
    }
}
