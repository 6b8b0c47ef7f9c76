/*
 * Delegates each 8-bit RGB pixel to PngPixelReaders.readRgb8; it keeps no state, so reset does
 * nothing.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

final class Rgb8Reader implements PixelReader {
	public int readPixel(InputStream in) throws IOException {
		return PngPixelReaders.readRgb8(in);
	}

	public void reset() {
	}
}
