package com.cytania.reader.tiff;

/**
 * Collects statistics of rows of pixels.
 */
interface PixelStats {
    void count(int offset, byte[] rowData, int width);
}
