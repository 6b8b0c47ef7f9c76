package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class MAGNchunk extends AbstractChunk {
  /*
   * Specifies a range of image objects and the magnification parameters
   * applied to them.
   */

  public static final String NAME;

  // 2-byte (16-bit) object_id
  int firstObjectId;
  // 2-byte (16-bit) object_id
  int lastObjectId;
  // unsigned byte containing the X method
  int xMethod;
  // 2-byte (16-bit) MX
  int mx;
  // 2-byte (16-bit) MY
  int my;
  // 2-byte (16-bit) ML
  int ml;
  // 2-byte (16-bit) MR
  int mr;
  // 2-byte (16-bit) MT
  int mt;
  // 2-byte (16-bit) MB
  int mb;
  // unsigned byte containing the Y method
  int yMethod;

  static {
    // chunk name is stored masked with a repeating five-value XOR key
    char[] chars = "".toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0:
          key = 123;
          break;
        case 1:
          key = 4;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 61;
          break;
        default:
          key = 83;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    NAME = new String(chars).intern();
  }

  public MAGNchunk(int type, byte[] data, long checksum) {
    super(type, data, checksum);
  }

  public MAGNchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
      throws IOException {
    super(type, source, filePointer, dataLength);
    fillData();
    parseBounds();
  }

  private void parseBounds() {
    try {
      int d = 0;
      firstObjectId = ((data[d++] & 0xff) << 8) + (data[d++] & 0xff);
      lastObjectId = ((data[d++] & 0xff) << 8) + (data[d++] & 0xff);
      xMethod = data[d++] & 0xff;
      mx = ((data[d++] & 0xff) << 8) + (data[d++] & 0xff);
      my = ((data[d++] & 0xff) << 8) + (data[d++] & 0xff);
      ml = ((data[d++] & 0xff) << 8) + (data[d++] & 0xff);
      mr = ((data[d++] & 0xff) << 8) + (data[d++] & 0xff);
      mt = ((data[d++] & 0xff) << 8) + (data[d++] & 0xff);
      mb = ((data[d++] & 0xff) << 8) + (data[d++] & 0xff);
      yMethod = data[d++] & 0xff;
    } catch (ArrayIndexOutOfBoundsException e) {
      // a short chunk: the fields left out take their defaults
      int n = data.length;
      if (n < 4) lastObjectId = firstObjectId;
      if (n < 7) mx = 1;
      if (n < 9) my = mx;
      if (n < 11) ml = mx;
      if (n < 13) mr = mx;
      if (n < 15) mt = my;
      if (n < 17) mb = my;
      yMethod = xMethod;
    }
  }

  public int getFirstObjectID() {
    return firstObjectId;
  }

  public int getLastObjectID() {
    return lastObjectId;
  }

  public int getxMethod() {
    return xMethod;
  }

  public int getMx() {
    return mx;
  }

  public int getMy() {
    return my;
  }

  public int getMl() {
    return ml;
  }

  public int getMr() {
    return mr;
  }

  public int getMt() {
    return mt;
  }

  public int getMb() {
    return mb;
  }

  public int getyMethod() {
    return yMethod;
  }
}
