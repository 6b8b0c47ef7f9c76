package com.cytania.uio;

import java.io.IOException;

/**
 * Read-only random access to a file or a byte array. Multi-byte values are
 * read in the current byte order: 0x4D4D (Motorola, big-endian, the default)
 * or 0x4949 (Intel, little-endian).
 */
public interface RandomAccessRO {
    public static final int BIG_ENDIAN = 0x4D4D;
    public static final int LITTLE_ENDIAN = 0x4949;

    public long getFilePointer() throws IOException;

    public long length() throws IOException;

    public void seek(long pos) throws IOException;

    /**
     * Returns the next byte as 0..255, or -1 at the end.
     */
    public int read() throws IOException;

    public int read(byte[] b, int off, int len) throws IOException;

    public void readFully(byte[] b) throws IOException;

    public void readFully(byte[] b, int off, int len) throws IOException;

    /**
     * Reads 16-bit values, two bytes each in the current byte order.
     */
    public void readFully(char[] c) throws IOException;

    public byte readByte() throws IOException;

    public int readUnsignedByte() throws IOException;

    public short readShort() throws IOException;

    public int readUnsignedShort() throws IOException;

    public int readInt() throws IOException;

    public long readLong() throws IOException;

    public int getByteOrder();

    public void setByteOrder(int byteOrder);

    public void close() throws IOException;
}
