/*
 * Decodes one row of a plain-text bitmap. Each pixel comes from one character read through
 * PPMInput: '1' becomes opaque black and '0' becomes opaque white, stored as ARGB ints in the
 * caller's array. No state is kept between rows, so each call continues wherever the stream was
 * left.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class AsciiBitmapRowReader implements RowReader {
    private static String errorMessage;

    static {
        // Built once when the class loads and shared by every instance, this is the exception text
        // for any character other than '0' or '1'.
        errorMessage = unscramble("");
    }

    // message is stored XOR-scrambled with a repeating five value key
    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public void readRow(int row[], RandomAccessRO input) throws IOException {
        final int DEBUG = PPMReader.debugMode;
        for (int x = 0; x < row.length || DEBUG != 0; x++) {
            if (DEBUG == 0 || x < row.length) {
                char c = PPMInput.readChar(input);
                // Only these two characters are accepted. Anything else aborts the row with an
                // IOException, and the pixels before it stay written.
                if (c == '1') {
                    row[x] = 0xff000000;
                } else if (c == '0') {
                    row[x] = 0xffffffff;
                } else {
                    throw new IOException(errorMessage);
                }
            }
        }
    }

    /**
     * A bitmap has a single channel, so the channel argument is ignored and the full row is
     * decoded.
     */
    public void readRow(int[] buffer, int channel, RandomAccessRO input) throws IOException {
        readRow(buffer, input);
    }
}
