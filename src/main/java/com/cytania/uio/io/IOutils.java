/*
 * Assembles shorts, ints and longs from single bytes of an InputStream, RandomAccessFile or
 * RandomAccessRO; the 4D methods put the first byte highest and the 49 methods put it lowest.
 * Every byte goes through next, so an early end raises EOFException instead of mixing -1 into the
 * value. Wider reads are built from two narrower ones of the same order, and the class also fills
 * arrays, closes quietly and prints bytes as hex.
 */
package com.cytania.uio.io;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads of multi-byte values in a fixed byte order: 4D = Motorola
 * (big-endian), 49 = Intel (little-endian). The shorts are unsigned. The byte
 * order of a RandomAccessRO is not used.
 */
public class IOutils {

    /**
     * A -1 from read becomes EOFException; the mask keeps every other value in 0 to 255.
     */
    private static int next(int b) throws EOFException {
        if (b < 0) {
            throw new EOFException();
        }
        return b & 0xFF;
    }

    private static int next(InputStream in) throws IOException {
        return next(in.read());
    }

    private static int next(RandomAccessFile in) throws IOException {
        return next(in.read());
    }

    private static int next(RandomAccessRO in) throws IOException {
        return next(in.read());
    }

    public static int readShort4D(InputStream in) throws IOException {
        // Java evaluates the left operand first, so the first byte read is the high one: bytes 12
        // 34 give 0x1234 here and 0x3412 in readShort49.
        return next(in) << 8 | next(in);
    }

    public static int readShort4D(RandomAccessFile in) throws IOException {
        return next(in) << 8 | next(in);
    }

    public static int readShort4D(RandomAccessRO in) throws IOException {
        return next(in) << 8 | next(in);
    }

    public static int readShort49(InputStream in) throws IOException {
        return next(in) | next(in) << 8;
    }

    public static int readShort49(RandomAccessFile in) throws IOException {
        return next(in) | next(in) << 8;
    }

    public static int readShort49(RandomAccessRO in) throws IOException {
        return next(in) | next(in) << 8;
    }

    public static int readInt4D(InputStream in) throws IOException {
        // Both halves are unsigned, so the OR adds no sign bits; a first short of 0x8000 or more
        // still gives a negative int.
        return readShort4D(in) << 16 | readShort4D(in);
    }

    public static int readInt4D(RandomAccessFile in) throws IOException {
        return readShort4D(in) << 16 | readShort4D(in);
    }

    public static int readInt4D(RandomAccessRO in) throws IOException {
        return readShort4D(in) << 16 | readShort4D(in);
    }

    public static int readInt49(InputStream in) throws IOException {
        return readShort49(in) | readShort49(in) << 16;
    }

    public static int readInt49(RandomAccessFile in) throws IOException {
        return readShort49(in) | readShort49(in) << 16;
    }

    public static int readInt49(RandomAccessRO in) throws IOException {
        return readShort49(in) | readShort49(in) << 16;
    }

    public static long readLong4D(RandomAccessFile in) throws IOException {
        // The low int is masked so that its sign does not fill the upper 32 bits: ints 1 and -1
        // give 0x1FFFFFFFF.
        return (long) readInt4D(in) << 32 | readInt4D(in) & 0xFFFFFFFFL;
    }

    public static long readLong4D(RandomAccessRO in) throws IOException {
        return (long) readInt4D(in) << 32 | readInt4D(in) & 0xFFFFFFFFL;
    }

    public static long readLong49(RandomAccessFile in) throws IOException {
        return readInt49(in) & 0xFFFFFFFFL | (long) readInt49(in) << 32;
    }

    public static long readLong49(RandomAccessRO in) throws IOException {
        return readInt49(in) & 0xFFFFFFFFL | (long) readInt49(in) << 32;
    }

    /**
     * Fills b from in; EOFException if in ends first.
     */
    public static void readFully(InputStream in, byte[] b) throws IOException {
        // A short fill means in ended early; an empty b never throws.
        if (readFully2(in, b) < b.length) {
            throw new EOFException();
        }
    }

    /**
     * Fills as much of b as in has; returns the count read.
     */
    public static int readFully2(InputStream in, byte[] b) throws IOException {
        int n = 0;
        while (n < b.length) {
            // One read may return fewer bytes than asked for, so the loop goes on until b is full
            // or read gives -1.
            int r = in.read(b, n, b.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return n;
    }

    /**
     * Closes c if it is not null; errors are ignored.
     */
    public static void closeStream(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
        }
    }

    public static void closeStream(RandomAccessRO ro) {
        try {
            if (ro != null) {
                ro.close();
            }
        } catch (IOException e) {
        }
    }

    public static void printHexByte(byte b) {
        // Setting bit 8 and then dropping the first digit keeps a leading zero: 0x0A becomes "10a"
        // and then "0a". The output goes to Sys.out, which discards it until it is set.
        Sys.out.print(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
    }
}
