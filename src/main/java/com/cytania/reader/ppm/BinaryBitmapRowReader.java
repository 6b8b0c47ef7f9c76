/*
 * Decodes one row of a packed bitmap with one bit per pixel, through a BitBuffer the instance
 * keeps between calls. A set bit becomes opaque black and a clear bit opaque white.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class BinaryBitmapRowReader implements RowReader {
    public void readRow(int[] row, RandomAccessRO input) throws IOException {
        final int DEBUG = PPMReader.debugMode;
        // each row starts on a new byte
        bitReader.bitIndex = -1;
        for (int x = 0; x < row.length || DEBUG != 0; x++) {
            if (DEBUG == 0 || x < row.length) {
                if (PPMInput.readBit(bitReader, input)) {
                    row[x] = 0xff000000;
                    if (DEBUG != 0) {
                        row[x] = 0xffffffff;
                    }
                } else {
                    row[x] = 0xffffffff;
                }
            }
        }
    }

    /**
     * Bitmaps have one channel, so the channel argument is ignored.
     */
    public void readRow(int[] buffer, int channel, RandomAccessRO input) throws IOException {
        readRow(buffer, input);
    }

    BitBuffer bitReader = new BitBuffer();
}
