package com.cytania.uio.io;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream over a RandomAccessRO from an offset on. It keeps its own
 * position, so the RandomAccessRO may be shared; close leaves it open.
 */
public class FilterRandomAccess extends InputStream {
    private RandomAccessRO source;
    private long position;

    public FilterRandomAccess(RandomAccessRO source, long offset) {
        this.source = source;
        this.position = offset;
    }

    public int read() throws IOException {
        synchronized (source) {
            source.seek(position);
            int b = source.read();
            if (b >= 0) {
                position++;
            }
            return b;
        }
    }

    public int read(byte[] b, int off, int len) throws IOException {
        synchronized (source) {
            source.seek(position);
            int n = source.read(b, off, len);
            if (n > 0) {
                position += n;
            }
            return n;
        }
    }
}
