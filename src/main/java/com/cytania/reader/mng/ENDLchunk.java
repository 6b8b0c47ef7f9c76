/*
 * Holds the nesting level carried in the first data byte of an ENDL chunk. The stream constructor
 * fills and then parses the data. The byte-array constructor parses nothing, so getNestLevel()
 * then returns 0.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class ENDLchunk extends AbstractChunk {

  public static final String NAME;
  // MNG syntax nesting level
  int nestLevel;

  static {
    // chunk name is stored masked with a repeating five-value XOR key
    char[] chars = "".toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0:
          key = 49;
          break;
        case 1:
          key = 34;
          break;
        case 2:
          key = 77;
          break;
        case 3:
          key = 66;
          break;
        default:
          key = 16;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    NAME = new String(chars).intern();
  }

  public ENDLchunk(int type, byte[] data, long checksum) {
    super(type, data, checksum);
  }

  public ENDLchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
      throws IOException {
    super(type, source, filePointer, dataLength);
    fillData();
    parseNestLevel();
  }

  private void parseNestLevel() {
    // Masking with 0xff reads the byte as unsigned, 0 to 255. An empty body makes this throw
    // ArrayIndexOutOfBoundsException out of the constructor.
    nestLevel = data[0] & 0xff;
  }

  public int getNestLevel() {
    return nestLevel;
  }

}
