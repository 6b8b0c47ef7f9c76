/*
 * Uses each whole byte as a palette index and returns that colour as opaque ARGB. There is no
 * cursor to reset.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

final class Palette8Reader implements PixelReader {
	private final PLTEchunk palette;

	Palette8Reader(PLTEchunk palette) {
		this.palette = palette;
	}

	public int readPixel(InputStream in)
			throws IOException {
		// The mask keeps the index in 0..255, so an end-of-stream -1 becomes index 255.
		int i = in.read() & 0xFF;
		return 0xFF000000 | palette.getColor(i);
	}

	public void reset() {
	}
}
