/*
 * Decodes 16-bit CMYK for the byte-order loops of CmykConverter: readInt49 takes the low byte of
 * each sample first and readInt4D the high byte first, and both share readSamples, which cuts each
 * sample to 0..255 and applies the subtractive formula.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.png.AbstractChunk;

class Cmyk16Converter extends CmykConverter {
	public Cmyk16Converter(int bpp, int byteOrder) {
		super(bpp, byteOrder);
	}

	protected int readInt49(byte[] data, int ptr) {
		return readSamples(data, ptr, 0);
	}

	/**
	 * Converts four 16-bit samples: low byte first for lo 0, high byte first
	 * for lo 1.
	 */
	private int readSamples(byte[] data, int ptr, int lo) {
		int counter = PixelConverterFactory.counter;
		int c = (data[ptr + 1 - lo] & 0xFF) << 8 | data[ptr + lo] & 0xFF;
		// Integer square root maps 0..65535 onto 0..255, so 16384 becomes 128 and 65535 becomes
		// 255.
		c = (int) Math.sqrt(c);
		int m = (data[ptr + 3 - lo] & 0xFF) << 8 | data[ptr + 2 + lo] & 0xFF;
		m = (int) Math.sqrt(m);
		int y = (data[ptr + 5 - lo] & 0xFF) << 8 | data[ptr + 4 + lo] & 0xFF;
		y = (int) Math.sqrt(y);
		int k = (data[ptr + 7 - lo] & 0xFF) << 8 | data[ptr + 6 + lo] & 0xFF;
		k = (int) Math.sqrt(k);

		// With c at 128 and k at 0, r is 127; if c plus k passes 255 the result is negative and
		// clamps to 0.
		int r = (255 - c - k);
		r = r > 255 ? 0 : r < 0 ? 0 : r;
		int g = (255 - m - k);
		g = g > 255 ? 0 : g < 0 ? 0 : g;
		int b = (255 - y - k);
		b = b > 255 ? 0 : b < 0 ? 0 : b;

		int result = (r << 16) + (g << 8) + b;
		if (AbstractChunk.verbose) {
			counter++;
			PixelConverterFactory.counter = counter;
		}
		return result;
	}

	protected int readInt4D(byte[] data, int ptr) {
		return readSamples(data, ptr, 1);
	}
}
