package com.cytania.reader.psd;

/**
 * Base interface for pixel conversion.
 */
interface PixelConverter {
	int[] convert(int[] buffer, int start, Object[] input, int length);
}
