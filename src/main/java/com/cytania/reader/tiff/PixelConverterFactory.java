/*
 * Maps a TIFF photometric interpretation and sample depth to a converter, or to null for any other
 * combination. bytesPerPixel is bitsPerPixel / 8, so depths below 8 bits give 0 there. For palette
 * images the TIFF ColorMap is first reduced to packed RGB ints.
 */
package com.cytania.reader.tiff;

/**
 * Creates the converter for a photometric interpretation and depth.
 */
class PixelConverterFactory {
    static int counter;

    /**
     * Returns null when no converter serves the combination.
     */
    static PixelConverter createPixelConverter(int photometric, int byteOrder, int bitsPerPixel, int bitsPerSample,
            int[] colorMap) {
        int bytesPerPixel = bitsPerPixel / 8;
        switch (photometric) {
            // Photometric 0 and 1 are the two greyscale senses, 2 is RGB, 3 palette, 5 separated
            // (CMYK) and 8 CIELab.
            case 0:
            case 1:
                if (bitsPerSample == 1) {
                    return new BilevelConverter(photometric);
                } else if (bitsPerSample == 8) {
                    return new GrayConverter(bytesPerPixel, byteOrder, photometric);
                } else if (bitsPerSample == 16) {
                    return new Gray16Converter(bytesPerPixel, byteOrder);
                }
                break;
            case 2:
                if (bitsPerSample == 8) {
                    return new RgbConverter(bytesPerPixel, byteOrder);
                } else if (bitsPerSample == 16) {
                    return new Rgb16Converter(bytesPerPixel, byteOrder);
                }
                break;
            case 3:
                // A palette image without a ColorMap gets no converter.
                if ((bitsPerSample == 4 || bitsPerSample == 8) && colorMap != null) {
                    // The ColorMap holds all reds, then all greens, then all blues, 16 bits each,
                    // so there are n entries per plane.
                    int n = colorMap.length / 3;
                    int[] colors = new int[n];
                    for (int i = 0; i < n; i++) {
                        // Keeps the high byte of each component: red 0xFFFF, green 0x8000, blue 0
                        // gives 0xFF8000, with no alpha set.
                        colors[i] = (colorMap[i] >> 8) << 16 | (colorMap[n + i] >> 8) << 8 | colorMap[2 * n + i] >> 8;
                    }
                    return new PaletteConverter(bitsPerSample, new ColorPalette(colors));
                }
                break;
            case 5:
                if (bitsPerSample == 8) {
                    return new CmykConverter(bytesPerPixel, byteOrder);
                } else if (bitsPerSample == 16) {
                    return new Cmyk16Converter(bytesPerPixel, byteOrder);
                }
                break;
            case 8:
                if (bitsPerSample == 8) {
                    return new LabConverter(bytesPerPixel, byteOrder);
                }
                break;
        }
        return null;
    }
}
