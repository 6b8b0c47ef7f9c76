/*
 * Maps 4-bit or 8-bit palette indices to colors through a ColorPalette. It produces opaque ARGB
 * ints, or single bytes taken from the low 8 bits of each palette entry. Any other depth makes
 * either convert method throw IllegalArgumentException with the depth as its message.
 */
package com.cytania.reader.tiff;

/**
 * Converter that supports 4 and 8 bits per sample
 */
class PaletteConverter implements PixelConverter {
    ColorPalette palette;
    int bitsPerSample;

    public PaletteConverter(int bitsPerSample, ColorPalette palette) {
        this.bitsPerSample = bitsPerSample;
        this.palette = palette;
    }

    public int[] convert(int[] dst, int srcOffset, byte[] pixels,
                         int count) {
        if (bitsPerSample == 4) {
            // Two pixels share a source byte, high nibble first: byte 0x3A yields palette entries
            // 3 then 10. The index + 1 check drops the low nibble of the last byte when count is
            // odd.
            for (int index = 0; index < count; index = index + 2) {
                int pixIndex = srcOffset + index / 2;
                dst[index] = 0xff000000 | palette.lookup(((pixels[pixIndex] >> 4) & 0xf));
                if (index + 1 < count)
                    dst[index + 1] = 0xff000000 | palette.lookup((pixels[pixIndex] & 0xf));
            }
        } else if (bitsPerSample == 8) {
            // Masking with 0xff turns the signed byte into an index from 0 to 255.
            for (int index = 0; index < count; index++) {
                int value = pixels[srcOffset + index] & 0xff;
                dst[index] = 0xff000000 | palette.lookup(value);
            }
        } else
            throw new IllegalArgumentException(String.valueOf(bitsPerSample));
        return dst;
    }


    public byte[] convert(byte[] dst, int srcOffset, byte[] pixels,
                          int count) {
        if (bitsPerSample == 4) {
            for (int index = 0; index < count; index = index + 2) {
                int pixIndex = srcOffset + index / 2;
                dst[index] = (byte) (palette.lookup(((pixels[pixIndex] >> 4) & 0xf)) & 0xff);
                if (index + 1 < count)
                    dst[index + 1] = (byte) (palette.lookup((pixels[pixIndex] & 0xf)) & 0xff);
            }
        } else if (bitsPerSample == 8) {
            for (int index = 0; index < count; index++) {
                int value = pixels[srcOffset + index] & 0xff;
                dst[index] = (byte) (palette.lookup(value) & 0xff);
            }
        } else
            throw new IllegalArgumentException(String.valueOf(bitsPerSample));
        return dst;
    }
}
