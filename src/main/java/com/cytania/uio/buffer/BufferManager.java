package com.cytania.uio.buffer;

import java.io.IOException;

/**
 * Source of the bytes behind a RandomAccessBufferRO.
 */
public abstract class BufferManager {
    public abstract long length() throws IOException;

    /**
     * Reads up to len bytes at pos; returns the count, or -1 at the end.
     */
    public abstract int read(long pos, byte[] b, int off, int len) throws IOException;

    public void write(long pos, byte[] b, int off, int len) throws IOException {
        throw new IOException("read-only");
    }

    public void close() throws IOException {
    }
}
