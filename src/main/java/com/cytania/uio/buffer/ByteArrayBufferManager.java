/*
 * Serves reads and writes of a fixed slice of a byte array, with every pos counted from off rather
 * than from the start of the array.
 */
package com.cytania.uio.buffer;

import java.io.IOException;

/**
 * len bytes of an array, starting at off. Writes land in the array; its size
 * is fixed.
 */
public class ByteArrayBufferManager extends BufferManager {
    private byte[] data;
    private int offset;
    private int length;

    public ByteArrayBufferManager(byte[] data, int off, int len) {
        this.data = data;
        this.offset = off;
        this.length = len;
    }

    public long length() {
        return length;
    }

    public int read(long pos, byte[] b, int off, int len) {
        if (pos >= length) {
            return -1;
        }
        // Clips the count to what is left of the slice: with length 10, pos 8 and len 5, only 2
        // bytes are copied and 2 is returned.
        len = (int) Math.min(len, length - pos);
        System.arraycopy(data, offset + (int) pos, b, off, len);
        return len;
    }

    public void write(long pos, byte[] b, int off, int len) throws IOException {
        if (pos + len > length) {
            throw new IOException("write past the end of the array");
        }
        System.arraycopy(b, off, data, offset + (int) pos, len);
    }
}
