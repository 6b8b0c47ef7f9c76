/*
 * Contract for decoding single pixels; reset marks a row start.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

interface PixelReader {

  int readPixel(InputStream in) throws IOException;

  void reset();

}
