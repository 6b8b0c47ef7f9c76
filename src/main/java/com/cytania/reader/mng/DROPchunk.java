/*
 * Exposes a DROP chunk body as a sequence of four-byte chunk names. Only the stream constructor
 * calls fillData(). getCount and getChunkName both read the inherited data array directly, with no
 * parse step in between.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class DROPchunk extends AbstractChunk {
  /*
   * The DROP chunk holds a list of four-byte chunk names.
   */
  public static final String NAME;

  static {
    // chunk name is stored masked with a repeating five-value XOR key
    char[] chars = "".toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0:
          key = 61;
          break;
        case 1:
          key = 54;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 111;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    NAME = new String(chars).intern();
  }

  public DROPchunk(int type, byte[] data, long checksum) {
    super(type, data, checksum);
  }

  public DROPchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
      throws IOException {
    super(type, source, filePointer, dataLength);
    fillData();
  }

  public int getCount() {
    // Shifting right by 2 divides by 4, so bytes past the last full group of four are ignored.
    return data.length >> 2;
  }

  public byte[] getChunkName(int idx) {
    byte[] res = new byte[4];
    // Copies bytes idx*4 to idx*4+3, so idx 2 reads bytes 8 to 11. An idx past the end of data
    // throws ArrayIndexOutOfBoundsException.
    for (int i = 0, d = idx << 2; i < res.length; i++) {
      res[i] = data[d + i];
    }
    return res;
  }
}
