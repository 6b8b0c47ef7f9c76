/*
 * Expands packed 1-bit samples into one color per pixel, either as opaque ARGB ints or as single
 * gray bytes. The constructor picks which bit value maps to black and which to white from the
 * photometric value, and both convert methods unpack each source byte most significant bit first.
 */
package com.cytania.reader.tiff;

/**
 * Get pixel (color) values for bilevel (1 bit per pixel) data.
 */
class BilevelConverter implements PixelConverter {

    /**
     * Bit masks indexed by bit position; the loops read them as 7 - i so the leftmost pixel comes
     * from the highest bit.
     */
    static int[] bitMasks = new int[]{1, 2, 4, 8, 16, 32, 64, 128};

    int photometric;
    int zeroColor, oneColor;

    public BilevelConverter(int photometric) {
        this.photometric = photometric;
        // photometric 0: a zero bit is white
        if (photometric == 0) {
            zeroColor = 0xffffffff;
            oneColor = 0xff000000;
        } else {
            zeroColor = 0xff000000;
            oneColor = 0xffffffff;
        }
    }

    public int[] convert(int[] dst, int srcOffset, byte[] pixels,
                         int count) {
        // Fills all of dst regardless of count, and index advances by 8 per pass (the loop
        // increment plus the += 7 below). For example, byte 0xA0 under photometric 0 gives black,
        // white, black, then five whites. Source bytes past the end of pixels leave dst untouched.
        for (int index = 0; index < dst.length; index++) {
            int pixIndex = srcOffset + (index / 8);
            if (pixIndex < pixels.length) {
                int value = pixels[pixIndex] & 0xff;
                for (int i = 0; i < 8; i++) {
                    if (index + i < dst.length) {
                        dst[index + i] = (value & bitMasks[(7 - i)]) == 0 ? zeroColor
                            : oneColor;
                    }
                }
            }
            index += 7;
        }
        return dst;
    }


    public byte[] convert(byte[] dst, int srcOffset, byte[] pixels,
                          int count) {

        byte zeroColorB = (byte) (zeroColor & 0xff);
        byte oneColorB = (byte) (oneColor & 0xff);

        for (int index = 0; index < dst.length; index++) {
            int pixIndex = srcOffset + (index / 8);
            if (pixIndex < pixels.length) {
                int value = pixels[pixIndex] & 0xff;
                for (int i = 0; i < 8; i++) {
                    if (index + i < dst.length) {
                        dst[index + i] = (value & bitMasks[(7 - i)]) == 0 ? zeroColorB
                            : oneColorB;
                    }
                }
            }
            index += 7;
        }
        return dst;
    }

}
