/*
 * Backs a buffer with a RandomAccessFile; each read and write seeks to pos first, so they all use
 * and move the file's one shared pointer.
 */
package com.cytania.uio.buffer;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Bytes of a RandomAccessFile.
 */
public class RAFBufferManager extends BufferManager {
    private RandomAccessFile file;

    public RAFBufferManager(RandomAccessFile file) {
        this.file = file;
    }

    public long length() throws IOException {
        return file.length();
    }

    public int read(long pos, byte[] b, int off, int len) throws IOException {
        file.seek(pos);
        // At the end of the file RandomAccessFile.read gives -1, which matches the BufferManager
        // contract.
        return file.read(b, off, len);
    }

    public void write(long pos, byte[] b, int off, int len) throws IOException {
        file.seek(pos);
        file.write(b, off, len);
    }

    public void close() throws IOException {
        file.close();
    }
}
