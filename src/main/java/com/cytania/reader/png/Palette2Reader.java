/*
 * Reads two-bit palette indices, most significant bit first, and returns the matching palette
 * colour as opaque ARGB.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

final class Palette2Reader implements PixelReader {
	private final PLTEchunk palette;
	int[] bitIndex, currentByte;

	Palette2Reader(PLTEchunk palette) {
		this.palette = palette;
		bitIndex = new int[] { 7 };
		currentByte = new int[1];
	}

	public int readPixel(InputStream in)
			throws IOException {
		int i = PngPixelReaders.readBit(bitIndex, currentByte, in);
		i <<= 1;
		i |= PngPixelReaders.readBit(bitIndex, currentByte, in);
		// ORing in 0xFF000000 sets the alpha byte to 0xFF whatever the palette value holds there.
		return 0xFF000000 | palette.getColor(i);
	}

	public void reset() {
		bitIndex[0] = 7;
	}
}
