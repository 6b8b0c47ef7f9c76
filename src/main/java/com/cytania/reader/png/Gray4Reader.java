/*
 * Turns four-bit grayscale samples into opaque ARGB pixels. Each sample is built from four bits,
 * read high to low.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

final class Gray4Reader implements PixelReader {
	public int readPixel(InputStream in) throws IOException {
		int gray = PngPixelReaders.readBit(bitIndex, currentByte, in);
		gray <<= 1;
		gray |= PngPixelReaders.readBit(bitIndex, currentByte, in);
		gray <<= 1;
		gray |= PngPixelReaders.readBit(bitIndex, currentByte, in);
		gray <<= 1;
		gray |= PngPixelReaders.readBit(bitIndex, currentByte, in);
		// Copying the nibble into both halves of a byte scales 0..15 up to 0..255, so 9 becomes
		// 0x99 = 153.
		gray = (gray << 4 | gray) & 0xff;
		int argb = 0xFF000000 + (gray << 16) + (gray << 8) + gray;
		if (PngReader.opaqueFlag) {
			AbstractChunk.opaqueToggle = !AbstractChunk.opaqueToggle;
		}
		return argb;
	}

	public void reset() {
		bitIndex[0] = 7;
	}

	/**
	 * The bit position and current byte sit in one-element arrays so the static readBit helper can
	 * advance them.
	 */
	int[] bitIndex = { 7 };
	int[] currentByte = new int[1];
}
