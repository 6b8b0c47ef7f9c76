/*
 * Represents an IJNG chunk that decodes no fields and offers only the NAME constant and the two
 * constructors. Unlike most chunk classes here, its stream constructor does not call fillData().
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class IJNGchunk extends AbstractChunk {
  public static final String NAME;

  static {
    // chunk name is stored masked with a repeating five-value XOR key
    char[] chars = "".toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0:
          key = 72;
          break;
        case 1:
          key = 81;
          break;
        case 2:
          key = 110;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 112;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    NAME = new String(chars).intern();
  }

  public IJNGchunk(int type, byte[] data, long checksum) {
    super(type, data, checksum);
  }

  public IJNGchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
      throws IOException {
    // No fillData() or parse step follows, so the body stays exactly as the superclass constructor
    // leaves it.
    super(type, source, filePointer, dataLength);
  }
}
