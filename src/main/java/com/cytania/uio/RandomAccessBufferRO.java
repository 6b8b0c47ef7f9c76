/*
 * Reads from a BufferManager through one cached block of 8192 bytes that starts at the position of
 * the last miss. Single bytes and small array reads go through the block. Array reads of at least
 * a block's size that start outside it go straight to the manager. Multi-byte values are built
 * from unsigned bytes in the current byte order.
 */
package com.cytania.uio;

import com.cytania.uio.buffer.BufferManager;

import java.io.EOFException;
import java.io.IOException;

/**
 * RandomAccessRO over a BufferManager, reading through a block cache.
 */
public class RandomAccessBufferRO implements RandomAccessRO {
    private static final int BLOCK = 8192;

    protected BufferManager manager;
    protected long pos;
    /**
     * setByteOrder turns any value other than LITTLE_ENDIAN into BIG_ENDIAN.
     */
    private int byteOrder = BIG_ENDIAN;
    private byte[] block = new byte[BLOCK];
    /**
     * The cached range is blockStart up to blockStart + blockLength; a length of 0 means nothing
     * is cached.
     */
    private long blockStart;
    private int blockLength;

    public RandomAccessBufferRO(BufferManager manager, int byteOrder) {
        this.manager = manager;
        setByteOrder(byteOrder);
    }

    public long getFilePointer() {
        return pos;
    }

    public long length() throws IOException {
        return manager.length();
    }

    /**
     * Only the position moves; the block is refilled on the next read that misses it.
     */
    public void seek(long pos) throws IOException {
        this.pos = pos;
    }

    public int read() throws IOException {
        if (pos < blockStart || pos >= blockStart + blockLength) {
            blockStart = pos;
            // A negative count from the manager is taken as 0 bytes, which means the end.
            blockLength = Math.max(0, manager.read(pos, block, 0, BLOCK));
            if (blockLength == 0) {
                return -1;
            }
        }
        return block[(int) (pos++ - blockStart)] & 0xFF;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (pos >= blockStart && pos < blockStart + blockLength) {
            // When the request crosses the block's end, fewer than len bytes are returned;
            // readFully loops for the rest.
            int n = (int) Math.min(len, blockStart + blockLength - pos);
            System.arraycopy(block, (int) (pos - blockStart), b, off, n);
            pos += n;
            return n;
        }
        if (len < BLOCK) {
            // Refills the block at pos, steps back over the byte just read and retries, which now
            // hits the block.
            if (read() == -1) {
                return -1;
            }
            pos--;
            return read(b, off, len);
        }
        // Large reads bypass the cache and do not change the block.
        int n = manager.read(pos, b, off, len);
        if (n > 0) {
            pos += n;
        }
        return n;
    }

    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = read(b, off, len);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
            len -= n;
        }
    }

    public void readFully(char[] c) throws IOException {
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) readUnsignedShort();
        }
    }

    public int readUnsignedByte() throws IOException {
        int b = read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    public byte readByte() throws IOException {
        return (byte) readUnsignedByte();
    }

    public int readUnsignedShort() throws IOException {
        int b1 = readUnsignedByte();
        int b2 = readUnsignedByte();
        // Bytes 0x12, 0x34 give 0x3412 little-endian and 0x1234 big-endian.
        return byteOrder == LITTLE_ENDIAN ? (b2 << 8) | b1 : (b1 << 8) | b2;
    }

    public short readShort() throws IOException {
        return (short) readUnsignedShort();
    }

    public char readChar() throws IOException {
        return (char) readUnsignedShort();
    }

    public int readInt() throws IOException {
        int s1 = readUnsignedShort();
        int s2 = readUnsignedShort();
        // Built from two shorts that are already in the byte order, so the swap applies to the
        // halves too.
        return byteOrder == LITTLE_ENDIAN ? (s2 << 16) | s1 : (s1 << 16) | s2;
    }

    public long readLong() throws IOException {
        long i1 = readInt() & 0xFFFFFFFFL;
        long i2 = readInt() & 0xFFFFFFFFL;
        return byteOrder == LITTLE_ENDIAN ? (i2 << 32) | i1 : (i1 << 32) | i2;
    }

    public int getByteOrder() {
        return byteOrder;
    }

    public void setByteOrder(int byteOrder) {
        this.byteOrder = byteOrder == LITTLE_ENDIAN ? LITTLE_ENDIAN : BIG_ENDIAN;
    }

    public void close() throws IOException {
        manager.close();
    }

    /**
     * Drops the cached block, after a write.
     */
    protected void invalidate() {
        // Forces the next read to refill the block from the manager.
        blockLength = 0;
    }
}
