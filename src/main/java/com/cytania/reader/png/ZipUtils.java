/*
 * Static helpers that inflate zlib-compressed data into byte arrays and pack short strings into
 * big-endian ints. The byte-array and bounded-stream overloads only wrap their input and defer to
 * decompress(InputStream). A separate overload reads at most a given number of bytes from an
 * InflaterInputStream the caller already has.
 */
package com.cytania.reader.png;

import com.cytania.uio.io.LimitedInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Class containing some static utility methods for decompression
 */
public class ZipUtils {
    private static final String errorPrefix;

    /**
     * decompress method
     */
    public static byte[] decompress(byte[] buf, int start, int len) throws IOException {
        // Only buf[start] to buf[start+len-1] is inflated.
        ByteArrayInputStream in = new ByteArrayInputStream(buf, start, len);
        return decompress(in);
    }

    /**
     * decompress method
     */
    public static byte[] decompress(byte[] buf) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(buf);
        return decompress(in);
    }

    /**
     * decompress method
     */
    public static byte[] decompress(InputStream in, int len) throws IOException {
        // The source is wrapped in a LimitedInputStream built with len before it is handed to the
        // inflater.
        LimitedInputStream lin = new LimitedInputStream(in, len);
        return decompress(lin);
    }

    /**
     * decompress method
     */
    public static byte[] decompress(InputStream in) throws IOException {
        boolean cond = PngReader.controlFlag;
        InflaterInputStream inf = new InflaterInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A one-byte buffer means out.write(buf) appends exactly the byte just read.
        byte[] buf = new byte[1];
        // copies one byte at a time while the inflater reports available data
        boolean check = !cond;
        while (true) {
            if (check) {
                // InflaterInputStream.available() returns 0 once the end of the compressed data
                // has been reached. With PngReader.controlFlag clear, that ends the loop, as does
                // a -1 from read, and everything inflated so far is returned as one array.
                if (inf.available() != 0) {
                    check = false;
                    continue;
                }
                if (!cond) {
                    return out.toByteArray();
                }
            } else if (inf.read(buf) < 0) {
                return out.toByteArray();
            }
            out.write(buf);
            check = true;
        }
    }

    /**
     * decompress method
     */
    public static byte[] decompress(InflaterInputStream in, int limit) throws IOException {
        // limit also sets the output buffer's initial capacity, so a negative limit makes
        // ByteArrayOutputStream throw IllegalArgumentException, and a limit of 0 returns an empty
        // array.
        ByteArrayOutputStream out = new ByteArrayOutputStream(limit);
        byte[] buf = new byte[1];
        int cnt = 0;
        boolean check = !PngReader.controlFlag;
        while (true) {
            if (check) {
                // Stops after limit bytes, or when the inflater reports its end; inflated data
                // beyond limit stays unread in the caller's stream.
                if (cnt < limit && in.available() != 0) {
                    check = false;
                    continue;
                }
                return out.toByteArray();
            }
            if (in.read(buf) < 0) {
                return out.toByteArray();
            }
            out.write(buf);
            cnt++;
            check = true;
        }
    }

    /**
     * Packs the first four characters; for example, "IHDR" becomes 0x49484452 = 1229472850.
     */
    public static final int string2int(String str) {
        return string2int(str, 0, 4);
    }

    /**
     * converts string to integer big endian encoded
     */
    public static final int string2int(String str, int fromIndex, int len) {
        boolean cond = PngReader.controlFlag;
        // More than four characters cannot fit in 32 bits, so a len above 4 is rejected with
        // errorPrefix followed by len.
        if (len > 4) {
            throw new RuntimeException((errorPrefix + len));
        }

        int r = 0;
        int f = fromIndex;
        boolean check = !cond;
        while (true) {
            if (check) {
                if (f < (fromIndex + len)) {
                    check = false;
                    continue;
                }
                if (!cond) {
                    return r;
                }
            } else {
                // Each character is shifted in at the low end, so fewer than four characters end
                // up right-aligned: "AB" gives 0x4142, and a len of 0 gives 0. Characters are
                // added without masking, so a character above 255 spills into the next byte.
                r <<= 8;
                r += str.charAt(f);
            }
            f++;
            check = true;
        }
    }

    static {
        // Builds errorPrefix by XOR-ing each character with one of five key values, chosen by its
        // index modulo 5, and then interns the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        while (!(length <= i)) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 95;
                case 1 -> 84;
                case 2 -> 72;
                case 3 -> 9;
                default -> 56;
            };
            i++;
        }
        errorPrefix = new String(chars).intern();
    }
}
