package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class AsciiGrayRowReader implements RowReader {
    int maxValue;
    int halfMax;

    public AsciiGrayRowReader(int maxValue) {
        this.maxValue = maxValue;
        halfMax = maxValue >> 1;
    }

    // scales a sample of 0..maxValue to 0..255
    private int sample(RandomAccessRO input) throws IOException {
        return (PPMInput.readInt(input) * 255 + halfMax) / maxValue;
    }

    public void readRow(int row[], RandomAccessRO input) throws IOException {
        final int DEBUG = PPMReader.debugMode;
        for (int x = 0; x < row.length || DEBUG != 0; x++) {
            if (DEBUG == 0 || x < row.length) {
                int gray = sample(input);
                row[x] = 0xff000000 | (gray << 16) | (gray << 8) | gray;
            }
        }
    }

    public void readRow(int[] buffer, int channel, RandomAccessRO input) throws IOException {
        readRow(buffer, input);
    }
}
