/*
 * Turns one-bit grayscale samples into opaque ARGB pixels. Bits are read most significant first
 * from this reader's own byte cursor.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

final class Gray1Reader implements PixelReader {
	int[] bitIndex = { 7 };
	int[] currentByte = new int[1];

	public int readPixel(InputStream in) throws IOException {
		// A 0 bit becomes black and a 1 bit becomes white.
		int gray = PngPixelReaders.readBit(bitIndex, currentByte, in) == 0 ? 0
				: 255;
		return 0xFF000000 + (gray << 16) + (gray << 8) + gray;
	}

	public void reset() {
		bitIndex[0] = 7;
	}
}
