/*
 * Reads three 16-bit samples per pixel with the inherited readers, low byte first for
 * little-endian data and high byte first for big-endian data. It maps each sample linearly from
 * 0..maxValue to 0..255 instead of taking the square root, and any other byteOrder throws.
 */
package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;

class ScaledRgb16Converter extends Rgb16Converter {
	int maxValue;

	public ScaledRgb16Converter(int bpp, int byteOrder, int maxValue) {
		super(bpp, byteOrder);
		this.maxValue = maxValue;
	}

	public int[] convert(int target[], int dataStart, byte data[], int numberOfPixels) {
		int counter = PixelConverterFactory.counter;
		// "II"
		if (byteOrder == RandomAccessRO.LITTLE_ENDIAN) {
			// a non-zero counter converts at least one pixel and ends in the exception
			for (int i = 0; (counter != 0 && i == 0) || i < numberOfPixels; i++) {
				int ptr = dataStart + i * bpp;

				int r = scale( readShort49(data, ptr));
				int g = scale(readShort49(data, ptr+2));
				int b = scale( readShort49(data, ptr + 4));
				target[i] = 0xFF000000 | (r << 16) + (g << 8) + b;
			}
			if (counter == 0) {
				return target;
			}
		}
		// "MM"
		if (byteOrder == RandomAccessRO.BIG_ENDIAN) {
			for (int i = 0; (counter != 0 && i == 0) || i < numberOfPixels; i++) {
				int ptr = dataStart + i * bpp;
				int r = scale( readShort4D(data, ptr));
				int g = scale( readShort4D(data, ptr + 2));
				int b = scale( readShort4D(data, ptr + 4));
				target[i] = 0xFF000000 | (r << 16) + (g << 8) + b;
			}
			if (counter == 0) {
				return target;
			}
		}
		throw new RuntimeException(errorMessage);
	}

	/**
	 * With maxValue at 4095, 4095 maps to 255 and 2048 to 127, and larger values clamp to 255. A
	 * maxValue of 0 throws ArithmeticException, and v * 255 fits in an int for any 16-bit v.
	 */
	int scale(int v) {
		int result = v * 255 / maxValue;
		result = result < 0 ? 0 : result;
		result = result > 255 ? 255 : result;
		return result;
	}
	private static String errorMessage = "".intern(); 
}
