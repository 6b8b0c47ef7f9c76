package com.cytania.reader.tiff;

/**
 * Converts the samples of a row of pixels to ARGB ints or to bytes.
 */
interface PixelConverter {
    int[] convert(int[] dst, int srcOffset, byte[] pixels, int count);

    byte[] convert(byte[] dst, int srcOffset, byte[] pixels, int count);
}
