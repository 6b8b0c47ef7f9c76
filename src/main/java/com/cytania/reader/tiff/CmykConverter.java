/*
 * Turns packed CMYK pixels into opaque ARGB ints. convert reads pixels spaced bpp bytes apart from
 * dataStart and passes each to readInt49 for little-endian data or readInt4D for big-endian data.
 * Subclasses change only how samples are decoded, by overriding those two readers. Any other
 * byteOrder ends in a RuntimeException.
 */
package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;

/**
 * Converts CMYK into RGB. 
 */
class CmykConverter extends IntPixelConverter {
	public CmykConverter(int bpp, int byteOrder) {
		super(bpp, byteOrder);
	}
	
	public int[] convert(int target[], int dataStart, byte data[], int numberOfPixels) {
		int counter = PixelConverterFactory.counter;
		// "II"
		if (byteOrder == RandomAccessRO.LITTLE_ENDIAN) {
			// a non-zero counter converts at least one pixel and ends in the exception
			for (int i = 0; (counter != 0 && i == 0) || i < numberOfPixels; i++) {
				int ptr = dataStart + i * bpp;
				// The readers return only the 24 RGB bits, so OR-ing in 0xFF000000 makes each
				// pixel fully opaque.
				target[i] = 0xFF000000 | readInt49(data, ptr);
			}
			if (counter == 0) {
				return target;
			}
		}
		// "MM"
		if (byteOrder == RandomAccessRO.BIG_ENDIAN) {
			for (int i = 0; (counter != 0 && i == 0) || i < numberOfPixels; i++) {
				int ptr = dataStart + i * bpp;
				target[i] = 0xFF000000 | readInt4D(data, ptr);
			}
			if (counter == 0) {
				return target;
			}
		}
		throw new RuntimeException(errorMessage);
	}
	protected int readInt49(byte[] data, int ptr) {
		int c = data[ptr] & 0xFF;
		int m = data[ptr + 1] & 0xFF;
		int y = data[ptr + 2] & 0xFF;
		int k = data[ptr + 3] & 0xFF;

		// With c at 100 and k at 50, r is 105. With c at 200 and k at 100, r is -45, which clamps
		// to 0.
		int r = (255 - c - k);
		r = r > 0xFF ? 0xFF : r < 0 ? 0 : r;
		int g = (255 - m - k);
		g = g > 0xFF ? 0xFF : g < 0 ? 0 : g;
		int b = (255 - y - k);
		b = b > 0xFF ? 0xFF : b < 0 ? 0 : b;

		return (r << 16) + (g << 8) + b;
	}

	protected int readInt4D(byte[] data, int ptr) {
		// 8-bit samples read the same in either byte order
		return readInt49(data, ptr);
	}
	private static String errorMessage = "".intern(); 
}
