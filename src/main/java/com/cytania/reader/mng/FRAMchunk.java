/*
 * Decodes a FRAM chunk: framing mode, a zero-terminated subframe name, four change flags, and the
 * delay, timeout, clipping box and sync id list that those flags switch on. Only the stream
 * constructor runs parseHeader, after fillData(). With the byte-array constructor every field
 * keeps its initializer. Parsing stops silently at the first read past the end of data, so fields
 * already reached keep their decoded values and the rest keep their defaults.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class FRAMchunk extends AbstractChunk {
  /*
   * FRAM chunk: framing mode, subframe name and frame parameters
   */
  public static final String NAME;

  /**
   * These initial values are what callers see for any field the parse never reaches.
   */
  int framingMode = 1;
  String subframeName = "";
  int changeInterframeDelay;
  int changeTimeoutAndTermination = 1;
  int changeLayerClippingBoundaries;
  int changeSyncIdList;
  int interframeDelay = 1;
  int timeout = Integer.MAX_VALUE;
  boolean delta;
  /**
   * interframe_min, interframe_max, timeout_min and timeout_max are not
   * decoded
   */

  int left;
  int right;
  int top;
  int bottom;
  /**
   * Starts as an empty array so getSyncIdCount() returns 0 when no parse runs.
   */
  int[] syncIds = new int[0];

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
          key = 45;
          break;
        case 2:
          key = 124;
          break;
        case 3:
          key = 91;
          break;
        default:
          key = 68;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    NAME = new String(chars).intern();
  }

  public FRAMchunk(int type, byte[] data, long checksum) {
    super(type, data, checksum);
  }

  public FRAMchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
      throws IOException {
    super(type, source, filePointer, dataLength);
    fillData();
    parseHeader();
  }

  private void parseHeader() {
    try {
      // Stored as a signed byte, unlike the masked reads that follow.
      framingMode = data[0];
      int d = 1;
      while (true) {
        // Scans for the name terminator. Reaching the end also closes the name, after which the
        // following reads run past the array and leave the flags at their defaults.
        if (d == data.length || data[d] == 0) {
          if (d != 1) {
            // The name spans bytes 1 to d-1 and is decoded with the platform default charset.
            byte[] b = new byte[d - 1];
            int sf = 1;
            for (int i = 0; i < b.length; i++) {
              b[i] = data[sf++];
            }
            subframeName = new String(b);
          }
          // skip 0 byte at the end of the subframe_name
          d++;
          // Example: bytes 3,'a','b',0,1,0,0,0,0,0,0,10 give mode 3, name "ab", only the delay
          // flag set, and interframeDelay 10 read from bytes 8 to 11.
          changeInterframeDelay = data[d++];
          changeTimeoutAndTermination = data[d++];
          changeLayerClippingBoundaries = data[d++];
          changeSyncIdList = data[d++];
          if (changeInterframeDelay != 0) {
            interframeDelay = ((data[d++] & 0xff) << 24)
                | ((data[d++] & 0xff) << 16) | ((data[d++] & 0xff) << 8)
                | (data[d++] & 0xff);
          }
          if (changeTimeoutAndTermination != 0) {
            timeout = ((data[d++] & 0xff) << 24) | ((data[d++] & 0xff) << 16)
                | ((data[d++] & 0xff) << 8) | (data[d++] & 0xff);
          }
          if (changeLayerClippingBoundaries != 0) {
            // Any nonzero byte means delta. The four bounds follow as signed big-endian 32-bit
            // values.
            delta = data[d++] != 0;

            left = ((data[d++] & 0xff) << 24) | ((data[d++] & 0xff) << 16)
                | ((data[d++] & 0xff) << 8) | (data[d++] & 0xff);
            right = ((data[d++] & 0xff) << 24) | ((data[d++] & 0xff) << 16)
                | ((data[d++] & 0xff) << 8) | (data[d++] & 0xff);
            top = ((data[d++] & 0xff) << 24) | ((data[d++] & 0xff) << 16)
                | ((data[d++] & 0xff) << 8) | (data[d++] & 0xff);
            bottom = ((data[d++] & 0xff) << 24) | ((data[d++] & 0xff) << 16)
                | ((data[d++] & 0xff) << 8) | (data[d++] & 0xff);
          }

          // Sync ids fill the rest of the body, and a leftover of fewer than 4 bytes is dropped.
          // When the flag is clear, no sync ids are read.
          int synccount = changeSyncIdList == 0 ? 0 : (data.length - d) / 4;

          syncIds = new int[synccount];
          for (int i = 0; i < synccount; i++) {
            syncIds[i] = ((data[d++] & 0xff) << 24)
                | ((data[d++] & 0xff) << 16) | ((data[d++] & 0xff) << 8)
                | (data[d++] & 0xff);
          }
          break;
        }
        d++;
      }

    } catch (ArrayIndexOutOfBoundsException e) {
    }
  }

  public int getFramingMode() {
    return framingMode;
  }

  public String getSubfameName() {
    return subframeName;
  }

  public int getChangeInterframeDelay() {
    return changeInterframeDelay;
  }

  public int getInterframeDelay() {
    return interframeDelay;
  }

  public int getChangeTimeoutAndTermination() {
    return changeTimeoutAndTermination;
  }

  public int getChangeLayerClippingBoundaries() {
    return changeLayerClippingBoundaries;
  }

  public int getChangeSyncIdList() {
    return changeSyncIdList;
  }

  public int getTimeout() {
    return timeout;
  }

  public boolean isDelta() {
    return delta;
  }

  public int getLeft() {
    return left;
  }

  public int getRight() {
    return right;
  }

  public int getTop() {
    return top;
  }

  public int getBottom() {
    return bottom;
  }

  public int getSyncIdCount() {
    return syncIds.length;
  }

  public int getSyncId(int idx) {
    return syncIds[idx];
  }
}
