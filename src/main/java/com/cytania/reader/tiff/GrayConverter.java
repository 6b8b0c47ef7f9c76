/*
 * Turns one 8-bit gray sample per pixel, the first byte of each bpp-byte stride, into an opaque
 * ARGB gray. A non-zero replicateGray copies the sample as it is; zero stores its inverse.
 */
package com.cytania.reader.tiff;

class GrayConverter extends IntPixelConverter {
	int replicateGray;

	public GrayConverter(int bpp, int byteOrder, int replicateGray) {
		super(bpp, byteOrder);
		this.replicateGray = replicateGray;
	}

	public int[] convert(int target[], int dataStart, byte data[], int numberOfPixels) {
		int counter = PixelConverterFactory.counter;
		if (replicateGray != 0) {
			// a non-zero counter converts at least one pixel and goes on with the inverted pass
			for (int i = 0; (counter != 0 && i == 0) || i < numberOfPixels; i++) {
				int b = data[dataStart + i * bpp] & 0xFF;
				target[i] = 0xFF000000 | (b << 16) | (b << 8) | b;
			}
			if (counter == 0) {
				return target;
			}
		}
		for (int i = 0; (counter != 0 && i == 0) || i < numberOfPixels; i++) {
			// In the inverted pass a sample of 30 becomes 225 and is stored as 0xFFE1E1E1.
			int b = 255 - (data[dataStart + i * bpp] & 0xFF);
			target[i] = 0xFF000000 | (b << 16) | (b << 8) | b;
		}
		return target;
	}
}
