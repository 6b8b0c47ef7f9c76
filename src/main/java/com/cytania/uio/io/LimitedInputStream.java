/*
 * Caps what can be read through a wrapped stream; left counts down only by the bytes actually
 * returned.
 */
package com.cytania.uio.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes on at most limit bytes of a stream, then gives -1.
 */
public class LimitedInputStream extends FilterInputStream {
    private int left;

    public LimitedInputStream(InputStream in, int limit) {
        super(in);
        left = limit;
    }

    public int read() throws IOException {
        if (left <= 0) {
            return -1;
        }
        int b = in.read();
        if (b >= 0) {
            left--;
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (left <= 0) {
            return -1;
        }
        // The request is cut to the bytes left: with 3 left and len 10, at most 3 bytes are asked
        // of in.
        int n = in.read(b, off, Math.min(len, left));
        if (n > 0) {
            left -= n;
        }
        return n;
    }
}
