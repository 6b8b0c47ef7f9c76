/*
 * Reverses horizontal differencing in place for 8-bit samples by adding each byte to the byte one
 * pixel to its left.
 */
package com.cytania.reader.tiff;

/**
 * Undo horizontal prediction for 8 bits per sample.
 */
class HorizontalPredictor8 extends HorizontalPredictor {

  int bytesPerPixel;

  public HorizontalPredictor8(int bytesPerPixel) {
    this.bytesPerPixel = bytesPerPixel;
  }

  public void filterRow(byte[] pixels, int start, int rowSize) {
    // Starts one pixel in, since the first pixel has no left neighbour, and walks left to right so
    // each sum uses an already restored value. Sums wrap modulo 256, so 200 + 100 stores 44. With
    // bytesPerPixel 3, each color channel is summed only with the same channel.
    for (int index = start + bytesPerPixel; index < start + rowSize; index++)
      pixels[index] = (byte) (pixels[index] + pixels[index - bytesPerPixel]);
  }

  public String toString() {
    return strings[0] + bytesPerPixel + strings[1];
  }
  static {
    final String[] v = new String[2];
    char[] v0 = "".toCharArray();
    for (int idx = 0, len = v0.length; idx < len; idx++) {
      v0[idx] ^= switch (idx % 5) {
        case 0: yield (char) 13;
        case 1: yield (char) 43;
        case 2: yield (char) 39;
        case 3: yield (char) 118;
        default: yield (char) 47;
      };
    }
    v[0] = new String(v0).intern();
    char[] v1 = "".toCharArray();
    for (int idx = 0, len = v1.length; idx < len; idx++) {
      v1[idx] ^= switch (idx % 5) {
        case 0: yield (char) 13;
        case 1: yield (char) 43;
        case 2: yield (char) 39;
        case 3: yield (char) 118;
        default: yield (char) 47;
      };
    }
    v[1] = new String(v1).intern();
    strings = v;
  }
  private static String[] strings;
}
