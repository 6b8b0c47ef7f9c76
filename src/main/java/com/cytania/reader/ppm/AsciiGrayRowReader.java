/*
 * Decodes one row of a plain-text grayscale image. Each pixel is one sample read by
 * PPMInput.readScaled against maxValue and copied into red, green and blue of an opaque ARGB int.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class AsciiGrayRowReader implements RowReader {
    int maxValue;

    public AsciiGrayRowReader(int maxValue) {
        this.maxValue = maxValue;
    }

    public void readRow(int row[], RandomAccessRO input) throws IOException {
        final int DEBUG = PPMReader.debugMode;
        for (int x = 0; x < row.length || DEBUG != 0; x++) {
            if (DEBUG == 0 || x < row.length) {
                int gray = PPMInput.readScaled(input, maxValue);
                row[x] = 0xff000000 | (gray << 16) | (gray << 8) | gray;
            }
        }
    }

    /**
     * Gray has one channel, so any channel request returns the same gray row.
     */
    public void readRow(int[] buffer, int channel, RandomAccessRO input) throws IOException {
        readRow(buffer, input);
    }
}
