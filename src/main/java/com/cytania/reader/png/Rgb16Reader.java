/*
 * Delegates each 16-bit RGB pixel to PngPixelReaders.readRgb16; it keeps no state, so reset does
 * nothing.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

final class Rgb16Reader implements PixelReader {
	public int readPixel(InputStream in) throws IOException {
		return PngPixelReaders.readRgb16(in);
	}

	public void reset() {
	}
}
