package com.cytania.uio.buffer;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * A window of len bytes of a RandomAccessRO, starting at off. The parent is
 * shared: each read seeks it first.
 */
public class RABufferManager extends BufferManager {
    private RandomAccessRO parent;
    private long offset;
    private int length;

    public RABufferManager(RandomAccessRO parent, long off, int len) {
        this.parent = parent;
        this.offset = off;
        this.length = len;
    }

    public long length() {
        return length;
    }

    public int read(long pos, byte[] b, int off, int len) throws IOException {
        if (pos >= length) {
            return -1;
        }
        len = (int) Math.min(len, length - pos);
        synchronized (parent) {
            parent.seek(offset + pos);
            return parent.read(b, off, len);
        }
    }
}
