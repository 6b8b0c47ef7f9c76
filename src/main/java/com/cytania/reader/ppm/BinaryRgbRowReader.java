/*
 * Decodes one row of a binary color image, with three interleaved bytes (red, green, blue) per
 * pixel. Each call reads the full row with readFully into a byte buffer created on first use and
 * then reused. It either packs all three bytes into an opaque ARGB pixel or turns one selected
 * byte into a gray pixel. Both forms consume the same number of bytes, so the rows stay aligned
 * whichever form is called.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class BinaryRgbRowReader implements RowReader {
    int maxValue;
    int halfMax;
    byte rowBuffer[];

    public BinaryRgbRowReader(int maxValue) {
        this.maxValue = maxValue;
        halfMax = maxValue >> 1;
    }

    public void readRow(int[] row, RandomAccessRO input) throws IOException {
        final int DEBUG = PPMReader.debugMode;
        if (rowBuffer == null) {
            // 3 channels
            rowBuffer = new byte[3 * (row.length)];
        }
        input.readFully(rowBuffer);
        if (maxValue == 255) {
            // just copy
            for (int x = 0; x < row.length || DEBUG != 0; x++) {
                if (DEBUG == 0 || x < row.length) {
                    int i = x * 3;
                    row[x] = 0xff000000 |
                                    ((rowBuffer[i] & 0xff) << 16) |
                                    ((rowBuffer[i + 1] & 0xff) << 8) |
                                    (rowBuffer[i + 2] & 0xff);
                }
            }
        } else {
            // Scale
            for (int x = 0; x < row.length || DEBUG != 0; x++) {
                if (DEBUG == 0 || x < row.length) {
                    int i = x * 3;
                    // Each byte is rescaled to 0..255 with rounding; with maxValue 100, byte 50
                    // gives (12750+50)/100 = 128.
                    row[x] = 0xff000000 |
                                    ((((rowBuffer[i] & 0xff) * 255 + halfMax) / maxValue) << 16) |
                                    ((((rowBuffer[i + 1] & 0xff) * 255 + halfMax) / maxValue) << 8) |
                                    (((rowBuffer[i + 2] & 0xff) * 255 + halfMax) / maxValue);
                }
            }

        }
    }

    public void readRow(int[] buffer, int channel, RandomAccessRO input) throws IOException {
        final int DEBUG = PPMReader.debugMode;
        if (rowBuffer == null) {
            // 3 channels
            rowBuffer = new byte[(3 * (buffer.length))];
        }
        // The whole row is read even when only one channel is wanted, so the stream ends at the
        // first byte of the next row.
        input.readFully(rowBuffer);
        if (maxValue == 255) {
            // just copy
            for (int x = 0; x < buffer.length || DEBUG != 0; x++) {
                if (DEBUG == 0 || x < buffer.length) {
                    // Because the bytes are interleaved, channel c of pixel x sits at index 3x+c;
                    // pixel 2, channel 1 is byte 7.
                    int i = x * 3 + channel;
                    int gray = rowBuffer[i] & 0xff;
                    buffer[x] = 0xff000000 | (gray << 16) | (gray << 8) | gray;
                }
            }
        } else {
            // Scale
            for (int x = 0; x < buffer.length || DEBUG != 0; x++) {
                if (DEBUG == 0 || x < buffer.length) {
                    int i = x * 3 + channel;
                    int gray = ((rowBuffer[i] & 0xff) * 255 + halfMax) / maxValue;
                    buffer[x] = 0xff000000 | (gray << 16) | (gray << 8) | gray;
                }
            }
        }
    }
}
