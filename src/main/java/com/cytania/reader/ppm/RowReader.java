/*
 * Contract for each row decoder: fill a caller-sized array with one row of ARGB pixels, either in
 * full color or as a single channel.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

interface RowReader {
    void readRow(int row[], RandomAccessRO input) throws IOException;

    /**
     * read specified channel
     */
    void readRow(int[] buffer, int channel, RandomAccessRO input) throws IOException;
}
