package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;

/**
 * Undo horizontal prediction for 16 bits per sample.<br/>
 * Each sample is read as two bytes in the file's byte order and added to
 * the sample one pixel to the left.
 */
class HorizontalPredictor16 extends HorizontalPredictor {

  int samplesPerPixel;
  int byteOrder;

  public HorizontalPredictor16(int samplesPerPixel, int byteOrder) {
    this.samplesPerPixel = samplesPerPixel;
    this.byteOrder = byteOrder;
  }

  public void filterRow(byte[] pixels, int start, int rowSize) {
    // the places of the high and the low byte in a sample
    int hi = byteOrder == RandomAccessRO.LITTLE_ENDIAN ? 1 : 0;
    int lo = 1 - hi;
    for (int index = start + (samplesPerPixel * 2); index < start + rowSize; index = index + 2) {
      int sum = (pixels[index + hi] << 8) + (pixels[index + lo] & 0xff)
          + ((pixels[index + hi - samplesPerPixel * 2] << 8) + (pixels[index + lo - samplesPerPixel * 2] & 0xff));
      pixels[index + hi] = (byte) ((sum >> 8) & 0xff);
      pixels[index + lo] = (byte) (sum & 0xff);
    }
  }

  public String toString() {
    return strings[0] + samplesPerPixel + strings[1];
  }
  static {
    final String[] v = new String[2];
    char[] v0 = "".toCharArray();
    for (int idx = 0, len = v0.length; idx < len; idx++) {
      v0[idx] ^= switch (idx % 5) {
        case 0: yield (char) 95;
        case 1: yield (char) 76;
        case 2: yield (char) 51;
        case 3: yield (char) 71;
        default: yield (char) 43;
      };
    }
    v[0] = new String(v0).intern();
    char[] v1 = "".toCharArray();
    for (int idx = 0, len = v1.length; idx < len; idx++) {
      v1[idx] ^= switch (idx % 5) {
        case 0: yield (char) 95;
        case 1: yield (char) 76;
        case 2: yield (char) 51;
        case 3: yield (char) 71;
        default: yield (char) 43;
      };
    }
    v[1] = new String(v1).intern();
    strings = v;
  }
  private static String[] strings;
}
