/*
 * Chooses a PixelConverter for a color mode, passing depth / 8 as the byte stride, so depth 16
 * gives 2; mode 2 wraps the color table in a Palette, and modes not listed return null.
 */
package com.cytania.reader.psd;

/**
 * Factory for {@link PixelConverter} instances
 */
class PixelConverterFactory {
	public static PixelConverter createPixelConverter(int mode, int depth, int[] colorTable) {
		switch (mode) {
		case 0:
			return new BitmapPixelConverter();
		case 1:
		case 7:
		case 8:
			return new GrayscalePixelConverter(depth / 8);
		case 2:
			Palette palette = new Palette(colorTable);
			return new IndexedPixelConverter(palette);
		case 3:
			return new RgbPixelConverter(depth / 8);
		case 4:
			return new CmykPixelConverter(depth / 8);
		case 9:
			return new LabPixelConverter(depth / 8);
		}
		return null;
	}
}
