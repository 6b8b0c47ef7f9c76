package com.cytania.util;

/**
 * Pixels of an image as ARGB ints, row by row.
 */
public class ImageData {
    public int width;
    public int height;
    public int[] buffer;
}
