/*
 * Static helpers that copy C string and stdio routines over Java arrays and random-access files.
 * Byte and short arrays act as zero-terminated strings: strlen stops at the first zero, and
 * strchr, strcmp, strcpy, strcat and the one- and two-argument atoi overloads take their length
 * from it. The fgets variants read one line, treating '\n', '\r' or "\r\n" as a single terminator,
 * and read one byte ahead after '\r', seeking back when it is not '\n'. stdout and stderr are
 * public, reassignable fields shared by every caller, set at start from Sys.
 */
package com.cytania.util;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;

/**
 * Emulation of some C-like methods
 */
public class GoJava {
    public static PrintStream stdout = Sys.out;
    public static PrintStream stderr = Sys.err;

    /* this one is not very handy since doesn't read trailing '\n' */
    public static byte[] fgets(RandomAccessFile raf) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int c = -1;
        boolean bEof = false;
        while (!bEof) {
            c = raf.read();
            switch (c) {
                case '\n':
                case -1:
                    bEof = true;
                    break;
                // After '\r' the next byte is read too, so "\r\n" counts as one terminator; any
                // other byte is pushed back by seeking to the saved position.
                case '\r':
                    bEof = true;
                    long filePointer = raf.getFilePointer();
                    if (raf.read() != '\n') {
                        raf.seek(filePointer);
                    }
                    break;
                default:
                    bout.write(c);
            }
        }
        // Keeps end of file apart from an empty line: "abc" then end of file returns "abc", a
        // further call returns null, while a blank line returns an empty array.
        if (c == -1 && bout.size() == 0) return null;
        return bout.toByteArray();

    }

    /**
     * Copies one line into buf at offs, keeping its terminator byte, then writes a zero; returns
     * the count written including that zero. At end of file the read value -1 is stored as byte
     * -1.
     */
    public static int fgets(byte[] buf, int offs, int localSize, RandomAccessFile raf) throws IOException {
        int c = -1;
        boolean bEof = false;
        // Shrinks localSize so the line plus trailing zero fit; for buf.length 10 and offs 2, a
        // request of 20 becomes 7.
        if (buf.length < offs + localSize + 1) {
            localSize = buf.length - offs - 1;
        }
        int n = 0;
        while (!bEof) {
            c = raf.read();
            switch (c) {
                case '\n':
                case -1:
                    bEof = true;
                    buf[offs + n++] = (byte) c;
                    break;
                case '\r':
                    bEof = true;
                    buf[offs + n++] = (byte) c;
                    // remember position so a lone '\r' (also at end of file) is not read again
                    long filePointer = raf.getFilePointer();
                    if (raf.read() != '\n') {
                        raf.seek(filePointer);
                    } else {
                        // The '\n' of a "\r\n" pair is always consumed, but stored only while n is
                        // below localSize.
                        if (n < localSize) {
                            buf[offs + n++] = '\n';
                        }
                    }
                    break;
                default:
                    buf[offs + n++] = (byte) c;
                    // Stops after localSize - 1 ordinary bytes and leaves the rest of a long line
                    // for the next call; with localSize 7, six bytes are stored and the call
                    // returns 7.
                    if (n >= localSize - 1) {
                        bEof = true;
                    }
            }
        }
        buf[offs + n++] = 0;
        return n;
    }

    /**
     * Same logic as the RandomAccessFile overload, over RandomAccessRO; both must stay in step.
     */
    public static int fgets(byte[] buf, int offs, int localSize, RandomAccessRO ro) throws IOException {
        int c = -1;
        boolean bEof = false;
        if (buf.length < offs + localSize + 1) {
            localSize = buf.length - offs - 1;
        }
        int n = 0;
        while (!bEof) {
            c = ro.read();
            switch (c) {
                case '\n':
                case -1:
                    bEof = true;
                    buf[offs + n++] = (byte) c;
                    break;
                case '\r':
                    bEof = true;
                    buf[offs + n++] = (byte) c;
                    // remember position so a lone '\r' (also at end of file) is not read again
                    long filePointer = ro.getFilePointer();
                    if (ro.read() != '\n') {
                        ro.seek(filePointer);
                    } else {
                        if (n < localSize) {
                            buf[offs + n++] = '\n';
                        }
                    }
                    break;
                default:
                    buf[offs + n++] = (byte) c;
                    if (n >= localSize - 1) {
                        bEof = true;
                    }
            }
        }
        buf[offs + n++] = 0;
        return n;
    }

    public static int atoi(byte[] b) {
        return atoi(b, 0, strlen(b));
    }

    public static int atoi(byte[] b, int off) {
        return atoi(b, off, strlen(b, off));
    }

    /**
     * Decodes the bytes with the platform default charset; Integer.valueOf throws
     * NumberFormatException on an empty range, spaces or non-digits.
     */
    public static int atoi(byte[] b, int off, int len) {
        return Integer.valueOf(new String(b, off, len));
    }

    /**
     * Searches only before the first zero; bytes are signed, so val must lie in -128..127 to ever
     * match.
     */
    public static int strchr(byte[] bbuf, int val) {
        int len = strlen(bbuf);
        for (int n = 0; n < len; n++) {
            byte b = bbuf[n];
            if (b == val) {
                return n;
            }
        }
        return -1;
    }

    /**
     * The byte widens to a negative int for values above 127, so a char above 127 never matches.
     */
    public static int strchr(byte[] bbuf, char val) {
        int len = strlen(bbuf);
        for (int n = 0; n < len; n++) {
            byte b = bbuf[n];
            if (b == val) {
                return n;
            }
        }
        return -1;
    }

    public static int strchr(byte[] bbuf, byte val) {
        int len = strlen(bbuf);
        for (int n = 0; n < len; n++) {
            byte b = bbuf[n];
            if (b == val) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Returns equality, not an ordering: lengths must be equal and each byte, cast to char, must
     * match after lower-casing.
     */
    public static boolean strcasecmp(byte[] bbuf, String pattern) {
        if (bbuf == null || pattern == null) return false;
        int len = strlen(bbuf);

        if (len != pattern.length()) return false;

        for (int n = 0; n < len; n++) {
            char c1 = (char) bbuf[n];
            c1 = Character.toLowerCase(c1);
            char c2 = Character.toLowerCase(pattern.charAt(n));
            if (c1 != c2) return false;
        }
        return true;
    }

    public static boolean strcmp(byte[] bbuf, String pattern) {
        return strcmp(bbuf, 0, pattern, 0);
    }

    /**
     * Compares the zero-terminated string at offs with the pattern from start; "ab\0" against
     * "xab" with start 1 gives length 2 equal to 3 - 1, then true.
     */
    public static boolean strcmp(byte[] bbuf, int offs, String pattern, int start) {
        if (bbuf == null || pattern == null) return false;
        int len = strlen(bbuf, offs);

        if (len != pattern.length() - start) return false;

        for (int n = 0; n < len; n++) {
            if (bbuf[offs + n] != pattern.charAt(start + n)) return false;
        }
        return true;
    }

    public static boolean strcmp(short[] bbuf, String pattern) {
        return strcmp(bbuf, 0, pattern, 0);
    }

    /**
     * Short units can hold chars up to 32767, so they compare with non-ASCII pattern chars.
     */
    public static boolean strcmp(short[] bbuf, int offs, String pattern, int start) {
        if (bbuf == null || pattern == null) return false;
        int len = strlen(bbuf, offs);

        if (len != pattern.length() - start) return false;

        for (int n = 0; n < len; n++) {
            if (bbuf[offs + n] != pattern.charAt(start + n)) return false;
        }
        return true;
    }

    /**
     * Takes source first and destination second, the opposite order to memcpy.
     */
    public static void memmove(byte[] fbuf, int offs,
                               byte[] buf, int start, int len) {
        System.arraycopy(fbuf, offs, buf, start, len);
    }

    public static int strlen(byte[] buf) {
        return strlen(buf, 0);
    }

    /**
     * With no zero byte the rest of the array counts as the string.
     */
    public static int strlen(byte[] buf, int start) {
        for (int n = start; n < buf.length; n++) {
            if (buf[n] == 0) {
                return n - start;
            }
        }
        return buf.length - start;
    }

    public static int strlen(short[] buf) {
        return strlen(buf, 0);
    }

    public static int strlen(short[] buf, int start) {
        for (int n = start; n < buf.length; n++) {
            if (buf[n] == 0) {
                return n - start;
            }
        }
        return buf.length - start;
    }

    /**
     * Needs at least size units in both inputs and does not stop at a zero byte.
     */
    public static boolean strncmp(byte[] b, String s, int size) {
        if (b == null || s == null) return false;
        if (b.length < size || s.length() < size) return false;
        for (int n = 0; n < size; n++) {
            if (b[n] != s.charAt(n)) return false;
        }
        return true;
    }

    public static boolean strncmp(byte[] b, byte[] s, int size) {
        if (b == null || s == null) return false;
        if (b.length < size || s.length < size) return false;
        for (int n = 0; n < size; n++) {
            if (b[n] != s[n]) return false;
        }
        return true;
    }

    /**
     * Has no length checks: a short array or string throws an index exception.
     */
    public static boolean memcmp(byte[] b, String s, int size) {
        for (int n = 0; n < size; n++) {
            if (b[n] != s.charAt(n)) return false;
        }
        return true;
    }

    public static boolean memcmp(byte[] b, int start, String s, int size) {
        for (int n = 0; n < size; n++) {
            if (b[start + n] != s.charAt(n)) return false;
        }
        return true;
    }


    /**
     * Truncates to buf.length - 1 chars and always writes the zero, so a zero-length buf throws;
     * each char keeps only its low 8 bits.
     */
    public static void strcpy(byte[] buf, String s) {
        int n = Math.min(buf.length - 1, s.length());
        for (int i = 0; i < n; i++) {
            buf[i] = (byte) s.charAt(i);
        }
        buf[n] = 0;
    }

    public static void strcpy(byte[] buf, byte[] s) {
        strcpy(buf, 0, s, 0, Math.min(buf.length - 1, strlen(s)));
    }

    public static void strcpy(byte[] buf, int startDst, byte[] s, int startSrc) {
        strcpy(buf, startDst, s, startSrc,
                Math.min(buf.length - startDst - 1, strlen(s, startSrc)));
    }


    /**
     * The caller must supply size + 1 slots from startDst, since the zero goes after the copied
     * bytes.
     */
    public static void strcpy(byte[] destbuf, int startDst, byte[] srcbuf, int startSrc, int size) {
        for (int n = 0; n < size; n++) {
            destbuf[startDst + n] = srcbuf[startSrc + n];
        }
        destbuf[startDst + size] = 0;
    }

    /**
     * Appends after the current zero-terminated content; a buf of length 8 holding "abc" takes at
     * most four more chars, with the zero at index 7.
     */
    public static void strcat(byte[] buf, String s) {
        int start = strlen(buf);
        int n = Math.min(buf.length - start - 1, s.length());
        for (int i = 0; i < n; i++) {
            buf[start + i] = (byte) s.charAt(i);
        }
        buf[start + n] = 0;
    }

    /**
     * Scans backward from the last byte before the terminator, so the rightmost match is returned.
     */
    public static int strrchr(byte[] bbuf, char c) {
        for (int n = strlen(bbuf) - 1; n >= 0; n--) {
            if (bbuf[n] == c) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Accepts null and discards any IOException on close.
     */
    public static void fclose(RandomAccessFile raf) {
        try {
            if (raf != null)
                raf.close();
        } catch (IOException e) {
        }
    }

    /**
     * Float.valueOf throws NumberFormatException on bad text and NullPointerException on null.
     */
    public static float atof(String string) {
        return Float.valueOf(string);
    }

    /**
     * Judged by position alone, so it is true as soon as the last byte has been read, before any
     * read returns -1.
     */
    public static boolean feof(RandomAccessFile raf) throws IOException {
        return raf.getFilePointer() >= raf.length();
    }

    public static boolean feof(RandomAccessRO raf) throws IOException {
        return raf.getFilePointer() >= raf.length();
    }

    /**
     * Only the low 8 bits of c are written.
     */
    public static void fputc(int c, OutputStream out) throws IOException {
        out.write(c);
    }

    public static void fputc(int c, RandomAccessFile out) throws IOException {
        out.write(c);
    }

    public static void memset(float[] buf, float val) {
        for (int n = 0; n < buf.length; n++) {
            buf[n] = val;
        }
    }

    public static void memset(long[] buf, long val) {
        for (int n = 0; n < buf.length; n++) {
            buf[n] = val;
        }
    }

    public static void memset(int[] buf, int val) {
        for (int n = 0; n < buf.length; n++) {
            buf[n] = val;
        }
    }

    /**
     * val is narrowed, so only its low 16 bits are stored.
     */
    public static void memset(short[] buf, int val) {
        short v = (short) val;
        for (int n = 0; n < buf.length; n++) {
            buf[n] = v;
        }
    }

    /**
     * val is narrowed to its low 8 bits; 0x1FF fills with -1.
     */
    public static void memset(byte[] buf, int val) {
        byte v = (byte) val;
        for (int n = 0; n < buf.length; n++) {
            buf[n] = v;
        }
    }

    public static void memset(double[] buf, double val) {
        for (int n = 0; n < buf.length; n++) {
            buf[n] = val;
        }
    }

    /**
     * Fills every row; a null row throws NullPointerException.
     */
    public static void memset(float[][] buf, float val) {
        for (int n = 0; n < buf.length; n++) {
            float[] x = buf[n];
            for (int i = 0; i < x.length; i++) {
                x[i] = val;
            }
        }
    }

    /**
     * Destination comes first as in C, swapped for System.arraycopy, which copies overlapping
     * ranges of one array correctly.
     */
    public static void memcpy(byte[] dst, int dstPos, byte[] src, int srcPos, int size) {
        System.arraycopy(src, srcPos, dst, dstPos, size);
    }

    public static void memcpy(short[] dst, int dstPos, short[] src, int srcPos, int size) {
        System.arraycopy(src, srcPos, dst, dstPos, size);
    }

    public static void memcpy(int[] dst, int dstPos, int[] src, int srcPos, int size) {
        System.arraycopy(src, srcPos, dst, dstPos, size);
    }

    public static void memcpy(long[] dst, int dstPos, long[] src, int srcPos, int size) {
        System.arraycopy(src, srcPos, dst, dstPos, size);
    }

    /**
     * Copies from index 0 of both arrays.
     */
    public static void memcpy(byte[] dst, byte[] src, int size) {
        memcpy(dst, 0, src, 0, size);
    }

    public static void memcpy(short[] dst, short[] src, int size) {
        memcpy(dst, 0, src, 0, size);
    }

    public static void memcpy(int[] dst, int[] src, int size) {
        memcpy(dst, 0, src, 0, size);
    }

    public static void memcpy(long[] dst, long[] src, int size) {
        memcpy(dst, 0, src, 0, size);
    }
}
