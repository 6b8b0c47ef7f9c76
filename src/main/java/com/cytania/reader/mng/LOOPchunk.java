/*
 * Decodes a LOOP chunk's nesting level and iteration count, plus the termination flags, iteration
 * bounds and signal numbers, each read only when the body is long enough. Only the stream
 * constructor parses, after fillData(). Any failure is printed and swallowed, so fields not yet
 * reached keep their initial values. Both the termination condition and the cacheable flag come
 * from terminationFlags.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class LOOPchunk extends AbstractChunk {
  /*
   * LOOP chunk contains the loop parameters of a repeated segment of the MNG
   * stream.
   */
  public static final String NAME;
  /**
   * Values 0 to 3 match what getTerminationCondition() returns. CACHEABLE is a bit mask tested by
   * isCacheable().
   */
  public static final int DETERMINISTIC = 0;
  public static final int DECODER_DISCRETION = 1;
  public static final int USER_DISCRETION = 2;
  public static final int EXTERNAL_SIGNAL = 3;
  public static final int CACHEABLE = 4;
  // MNG syntax nesting level
  int nestLevel;
  // iteration_count
  int iterationCount;
  // bit-field: low two bits are the termination condition,
  // bit 0x04 is the cacheable flag
  int terminationFlags;
  // minimum number of iterations
  int iterationsMin = 1;
  // maximum number of iterations
  int iterationsMax = Integer.MAX_VALUE;
  // 4-byte signal numbers
  int[] signals;

  static {
    // chunk name is stored masked with a repeating five-value XOR key
    char[] chars = "".toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0:
          key = 93;
          break;
        case 1:
          key = 76;
          break;
        case 2:
          key = 74;
          break;
        case 3:
          key = 110;
          break;
        default:
          key = 107;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    NAME = new String(chars).intern();
  }

  public LOOPchunk(int type, byte[] data, long checksum) {
    super(type, data, checksum);
  }

  public LOOPchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
      throws IOException {
    super(type, source, filePointer, dataLength);
    fillData();
    parseFields();
  }

  private void parseFields() {
    try {
      int d = 0;
      nestLevel = data[d++] & 0xff;
      // Read big-endian from bytes 1 to 4; a set top bit makes the result negative.
      iterationCount = ((data[d++] & 0xff) << 24) | ((data[d++] & 0xff) << 16)
          | ((data[d++] & 0xff) << 8) | (data[d++] & 0xff);

      if (data.length > 5) {
        // Byte 5 is read as signed, but only its low three bits are ever used.
        terminationFlags = data[d++];
      }

      if (data.length > 9) {
        // Taken from bytes 6 to 9 when the body has at least 10 bytes. The maximum takes bytes 10
        // to 13 when it has at least 14.
        iterationsMin = ((data[d++] & 0xff) << 24) | ((data[d++] & 0xff) << 16)
            | ((data[d++] & 0xff) << 8) | (data[d++] & 0xff);
      }

      if (data.length > 13) {
        iterationsMax = ((data[d++] & 0xff) << 24) | ((data[d++] & 0xff) << 16)
            | ((data[d++] & 0xff) << 8) | (data[d++] & 0xff);
      }

      // Signals start at byte 14, so a 22-byte body gives 2. Java division truncates toward zero:
      // 12 bytes give 0 directly, but 6 bytes give -2, which is why the count is clamped.
      int count = ((data.length - 14) / 4);
      if (count < 0) {
        count = 0;
      }
      signals = new int[count];
      for (int i = 0; i < signals.length; i++) {
        signals[i] = ((data[d++] & 0xff) << 24) | ((data[d++] & 0xff) << 16) | ((data[d++] & 0xff) << 8)
            | (data[d++] & 0xff);
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  public int getNestLevel() {
    return nestLevel;
  }

  public int getIterationCount() {
    return iterationCount;
  }

  public int getTerminationCondition() {
    // Example: flags 0x05 give condition 1 (DECODER_DISCRETION), and isCacheable() returns true.
    return terminationFlags & 3;
  }

  public boolean isCacheable() {
    return (terminationFlags & CACHEABLE) != 0;
  }

  public int getIterationsMin() {
    return iterationsMin;
  }

  public int getIterationsMax() {
    return iterationsMax;
  }

  public int getSignalCount() {
    return signals.length;
  }

  public int getSignalNumber(int idx) {
    return signals[idx];
  }
}
