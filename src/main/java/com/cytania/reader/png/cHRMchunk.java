/*
 * Holds a PNG cHRM chunk: a white point and red, green and blue chromaticities, each as an int
 * scaled by 100000. Either constructor hands the chunk to AbstractChunk. The stream-backed one
 * then calls fillData so the data array is filled before parseData decodes it. parseData reads
 * eight consecutive 4-byte big-endian values in fixed order: white x, white y, red x, red y, green
 * x, green y, blue x, blue y. The getters return those values unchanged.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class cHRMchunk extends AbstractChunk {
  public final static String NAME;
  /**
   * These defaults use the same times-100000 scale as the parsed fields.
   */
  public static final int DEFAULT_WHITE_POINT_X = 31270;
  public static final int DEFAULT_WHITE_POINT_Y = 32900;
  public static final int DEFAULT_RED_X = 64000;
  public static final int DEFAULT_RED_Y = 33000;
  public static final int DEFAULT_GREEN_X = 30000;
  public static final int DEFAULT_GREEN_Y = 60000;
  public static final int DEFAULT_BLUE_X = 15000;
  public static final int DEFAULT_BLUE_Y = 6000;

  int whitePointX = 0; // white point x value times 100000
  int whitePointY = 0; // white point y value times 100000
  int redX = 0; // red x value times 100000
  int redY = 0; // red y value times 100000
  int greenX = 0; // green x value times 100000
  int greenY = 0; // green y value times 100000
  int blueX = 0; // blue x value times 100000
  int blueY = 0; // blue y value times 100000

  static {
    // Each char of the literal is XORed with a key that cycles every five positions. The result
    // becomes NAME.
    char[] _data = "".toCharArray();
    for (int i = 0, size = _data.length; i < size; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 59;
          break;
        case 1:
          key = 108;
          break;
        case 2:
          key = 15;
          break;
        case 3:
          key = 86;
          break;
        default:
          key = 9;
          break;
      }
      _data[i] ^= key;
    }
    // Interning makes NAME the canonical String instance for its text.
    NAME = new String(_data).intern();
  }

  public cHRMchunk(int type, byte[] data, long checksum) {
    super(type, data, checksum);
    // The data array comes from the superclass and is decoded right away. If it holds fewer than
    // 32 bytes, parseData throws ArrayIndexOutOfBoundsException.
    parseData();
  }

  public cHRMchunk(int type, RandomAccessRO source,
      long filePointer, int dataLength) throws IOException {
    super(type, source, filePointer, dataLength);
    // fillData must run first because parseData reads the data array directly.
    fillData();
    parseData();
  }

  private void parseData() {
    // Each value is four bytes with the most significant byte first. For example, 00 00 7A 26
    // gives 0x7A26 = 31270. A first byte of 0x80 or higher yields a negative int.
    int offset = 0;
    whitePointX = ((data[offset++] & 0xFF) << 24) | ((data[offset++] & 0xFF) << 16)
        | ((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF);
    whitePointY = ((data[offset++] & 0xFF) << 24) | ((data[offset++] & 0xFF) << 16)
        | ((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF);

    redX = ((data[offset++] & 0xFF) << 24) | ((data[offset++] & 0xFF) << 16)
        | ((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF);
    redY = ((data[offset++] & 0xFF) << 24) | ((data[offset++] & 0xFF) << 16)
        | ((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF);

    greenX = ((data[offset++] & 0xFF) << 24) | ((data[offset++] & 0xFF) << 16)
        | ((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF);
    greenY = ((data[offset++] & 0xFF) << 24) | ((data[offset++] & 0xFF) << 16)
        | ((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF);

    blueX = ((data[offset++] & 0xFF) << 24) | ((data[offset++] & 0xFF) << 16)
        | ((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF);
    blueY = ((data[offset++] & 0xFF) << 24) | ((data[offset++] & 0xFF) << 16)
        | ((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF);
  }

  public int getBlueX() {
    return blueX;
  }

  public int getBlueY() {
    return blueY;
  }

  public int getGreenX() {
    return greenX;
  }

  public int getGreenY() {
    return greenY;
  }

  public int getRedX() {
    return redX;
  }

  public int getRedY() {
    return redY;
  }

  /**
   * Divide by 100000.0 to get the chromaticity coordinate, so 31270 is 0.3127.
   */
  public int getWhitePointX() {
    return whitePointX;
  }

  public int getWhitePointY() {
    return whitePointY;
  }
}
