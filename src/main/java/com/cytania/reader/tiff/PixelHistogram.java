/*
 * Adds the first three bytes of each pixel in a row to a shared 256-bin histogram, stepping bpp
 * bytes per pixel.
 */
package com.cytania.reader.tiff;

class PixelHistogram implements PixelStats {
    protected int byteOrder;
    protected int bpp;
    int[] histogram;

    public PixelHistogram(int[] histogram, int bpp, int byteOrder) {
        this.bpp = bpp;
        this.byteOrder = byteOrder;
        this.histogram = histogram;
    }

    public void count(int offset, byte[] rowData, int width) {
        for (int i = 0; i < width; i++) {
            // With bpp 4, pixel 2 starts at offset + 8 and its fourth byte is not counted.
            int ind = offset + i * bpp;
            histogram[rowData[ind] & 0xff]++;
            histogram[rowData[ind + 1] & 0xff]++;
            histogram[rowData[ind + 2] & 0xff]++;
        }
    }
}
