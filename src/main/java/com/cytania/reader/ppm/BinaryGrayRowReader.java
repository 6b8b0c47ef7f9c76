/*
 * Decodes one row of a binary grayscale image, one byte per pixel. The whole row is read into a
 * reused byte buffer and each byte becomes an opaque gray ARGB pixel. Samples already on a 0 to
 * 255 scale are copied directly; others are rescaled.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class BinaryGrayRowReader implements RowReader {
    int maxValue;
    int halfMax;
    byte rowBuffer[];

    public BinaryGrayRowReader(int maxValue) {
        this.maxValue = maxValue;
        // Added before dividing so that rescaling rounds to nearest: with maxValue 15, byte 7
        // gives (1785+7)/15 = 119.
        halfMax = maxValue >> 1;
    }

    public void readRow(int[] row, RandomAccessRO input) throws IOException {
        final int DEBUG = PPMReader.debugMode;
        // Sized from the first row and then reused, so every later row must have the same width.
        if (rowBuffer == null) {
            rowBuffer = new byte[row.length];
        }
        input.readFully(rowBuffer);
        if (maxValue == 255) {
            for (int x = 0; x < row.length || DEBUG != 0; x++) {
                if (DEBUG == 0 || x < row.length) {
                    int gray = rowBuffer[x] & 0xff;
                    row[x] = 0xff000000 | (gray << 16) | (gray << 8) | gray;
                }
            }

        } else {
            for (int x = 0; x < row.length || DEBUG != 0; x++) {
                if (DEBUG == 0 || x < row.length) {
                    int gray = ((rowBuffer[x] & 0xff) * 255 + halfMax) / maxValue;
                    row[x] = 0xff000000 | (gray << 16) | (gray << 8) | gray;
                }
            }

        }
    }

    public void readRow(int[] buffer, int channel, RandomAccessRO input) throws IOException {
        readRow(buffer, input);
    }
}
