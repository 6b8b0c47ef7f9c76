package com.cytania.reader.tiff;

/**
 * Simple implementation of color palette
 */
class ColorPalette {

    int[] colors;

    public ColorPalette(int[] colors) {
        this.colors = colors;
    }

    int lookup(int index) {
        return colors[index];
    }
}
