/*
 * Converts packed RGB rows, 3 bytes per pixel and widthBytes bytes per row, into opaque ARGB ints
 * once at construction. It then serves them through MemoryImageSource with the default RGB model,
 * and keeps the same array for getAsArray.
 */
package com.cytania.reader.psd;

import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

/**
 * Producer of a raw RGB thumbnail: rows of widthBytes bytes, 3 per pixel.
 */
public class RawThumbnailProducer extends MemoryImageSource {
	private int[] pixels;

	public RawThumbnailProducer(int width, int height, int widthBytes, byte[] rgb) {
		this(width, height, toArgb(width, height, widthBytes, rgb));
	}

	private RawThumbnailProducer(int width, int height, int[] pixels) {
		super(width, height, ColorModel.getRGBdefault(), pixels, 0, width);
		this.pixels = pixels;
	}

	private static int[] toArgb(int width, int height, int widthBytes, byte[] rgb) {
		int[] argb = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Example: widthBytes 12, x 2, y 1 gives i = 12 + 6 = 18, so any padding bytes at
				// a row's end are skipped.
				int i = y * widthBytes + 3 * x;
				argb[y * width + x] = 0xFF000000 | (rgb[i] & 0xFF) << 16 | (rgb[i + 1] & 0xFF) << 8 | rgb[i + 2] & 0xFF;
			}
		}
		return argb;
	}

	public int[] getAsArray() {
		return pixels;
	}
}
