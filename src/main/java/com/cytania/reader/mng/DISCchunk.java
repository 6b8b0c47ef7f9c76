/*
 * Decodes a DISC chunk body into a table of unsigned 16-bit big-endian object ids, with count and
 * indexed access. Both constructors fill objectIds when the object is built. The stream
 * constructor calls fillData() first, because the parse reads the inherited data array.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class DISCchunk extends AbstractChunk {
  /*
   * DISC chunk: list of object ids to be discarded.
   */

  public static final String NAME;
  int[] objectIds;

  static {
    // chunk name is stored masked with a repeating five-value XOR key
    char[] chars = "".toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      // The key is picked by index modulo 5, so index 5 reuses the key of index 0.
      switch (i % 5) {
        case 0:
          key = 39;
          break;
        case 1:
          key = 54;
          break;
        case 2:
          key = 59;
          break;
        case 3:
          key = 85;
          break;
        default:
          key = 71;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    NAME = new String(chars).intern();
  }

  public DISCchunk(int type, byte[] data, long checksum) {
    super(type, data, checksum);
    parseObjectIds();
  }

  public DISCchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
      throws IOException {
    super(type, source, filePointer, dataLength);
    fillData();
    parseObjectIds();
  }

  // two-byte (16-bit) object_ids to be discarded
  private void parseObjectIds() {
    // An odd trailing byte is dropped: a 5-byte body gives 2 ids.
    objectIds = new int[data.length / 2];
    for (int i = 0, d = 0; i < objectIds.length; i++) {
      objectIds[i] = ((data[d++] & 0xff) << 8) + (data[d++] & 0xff);
    }
  }

  /**
   * Tests the raw bytes, not objectIds, so a 1-byte body reports non-empty while getObjectCount()
   * returns 0.
   */
  public boolean isEmpty() {
    return data.length == 0;
  }

  public int getObjectId(int idx) {
    return objectIds[idx];
  }

  public int getObjectCount() {
    return objectIds.length;
  }

}
