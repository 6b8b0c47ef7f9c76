/*
 * Turns two-bit grayscale samples into opaque ARGB pixels. Each pixel takes two bits from this
 * reader's own byte cursor.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

final class Gray2Reader implements PixelReader {
	int[] bitIndex = { 7 };
	int[] currentByte = new int[1];

	public int readPixel(InputStream in) throws IOException {
		int gray = PngPixelReaders.readBit(bitIndex, currentByte, in);
		gray <<= 1;
		gray |= PngPixelReaders.readBit(bitIndex, currentByte, in);
		// Repeating the two bits across all eight scales 0..3 up to 0..255, so 2 (binary 10)
		// becomes 128+32+8+2 = 170.
		gray = (gray << 6) + (gray << 4) + (gray << 2) + gray;
		return 0xFF000000 + (gray << 16) + (gray << 8) + gray;
	}

	public void reset() {
		bitIndex[0] = 7;
	}
}
