package com.cytania.reader.tiff;

/**
 * Base of the converters that read a pixel of bpp bytes into an int, in the
 * byte order given.
 */
abstract class IntPixelConverter extends RgbConverter {

    public IntPixelConverter(int bpp, int byteOrder) {
        super(bpp, byteOrder);
    }
}
