/*
 * Delegates each 16-bit grey pixel to PngPixelReaders.readGray16; it keeps no state, so reset does
 * nothing.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

final class Gray16Reader implements PixelReader {
	public int readPixel(InputStream in) throws IOException {
		return PngPixelReaders.readGray16(in);
	}

	public void reset() {
	}
}
