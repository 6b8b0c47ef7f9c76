/*
 * Adds writing and the rest of DataInput to the cached reader. Each write drops the read cache,
 * hands the bytes to the manager at the current position and advances it, so later reads see the
 * new data.
 */
package com.cytania.uio;

import com.cytania.uio.buffer.BufferManager;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * RandomAccess over a BufferManager that can write.
 */
public class RandomAccessBuffer extends RandomAccessBufferRO implements RandomAccess {

    public RandomAccessBuffer(BufferManager manager, int byteOrder) {
        super(manager, byteOrder);
    }

    public void write(int b) throws IOException {
        write(new byte[] { (byte) b });
    }

    public void write(byte[] b) throws IOException {
        // Without this, the cached block could return the old bytes of the region just written.
        invalidate();
        manager.write(pos, b, 0, b.length);
        pos += b.length;
    }

    public void writeShort(int v) throws IOException {
        if (getByteOrder() == LITTLE_ENDIAN) {
            write(new byte[] { (byte) v, (byte) (v >> 8) });
        } else {
            write(new byte[] { (byte) (v >> 8), (byte) v });
        }
    }

    public int skipBytes(int n) throws IOException {
        // Clamped to between 0 and the bytes left: length 100, pos 95 and n 10 give 5.
        n = (int) Math.max(0, Math.min(n, length() - pos));
        pos += n;
        return n;
    }

    public boolean readBoolean() throws IOException {
        return readUnsignedByte() != 0;
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    /**
     * A line ends at \n, \r or \r\n; null is returned only when the end is reached before any
     * byte.
     */
    public String readLine() throws IOException {
        StringBuffer sb = new StringBuffer();
        int c = read();
        if (c == -1) {
            return null;
        }
        while (c != -1 && c != '\n') {
            if (c == '\r') {
                long p = pos;
                // After a lone \r, the byte peeked at is given back by seeking to it.
                if (read() != '\n') {
                    seek(p);
                }
                break;
            }
            sb.append((char) c);
            c = read();
        }
        return sb.toString();
    }

    /**
     * Reads a string in modified UTF-8, after its 2-byte length.
     */
    public String readUTF() throws IOException {
        return DataInputStream.readUTF(this);
    }
}
