package com.cytania.reader.ppm;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class PPMInput {

  private static String errorPrefix;

  // the message string is stored XOR-masked
  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
      case 0 :
        key = 11;
        break;
      case 1 :
        key = 127;
        break;
      case 2 :
        key = 109;
        break;
      case 3 :
        key = 14;
        break;
      default :
        key = 5;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    errorPrefix = new String(chars).intern();
  }

  static char readCharSkipComments(RandomAccessRO in) throws IOException {
    char c = (char) in.read();
    if (c == '#') {
      // skip the comment up to the end of the line
      do {
        c = (char) in.read();
      } while (c != '\n' && c != '\r' && c != (char) -1);
    }
    return c;
  }

  static int readInt(RandomAccessRO in) throws IOException {
    int dbg = PPMReader.debugMode;
    char c = readChar(in);
    if (c < '0' || c > '9') {
      throw new IOException(errorPrefix + c);
    }
    int i = 0;
    do {
      i = i * 10 + c - 48;
      c = readCharSkipComments(in);
    } while (c >= '0' && c <= '9');
    if (dbg != 0)
      AbstractChunk.verbose = !AbstractChunk.verbose;
    return i;
  }

  /**
   * Reads a sample of 0..maxValue, scaled to 0..255.
   */
  static int readScaled(RandomAccessRO in, int maxValue) throws IOException {
    return (readInt(in) * 255 + (maxValue >> 1)) / maxValue;
  }

  static char readChar(RandomAccessRO in) throws IOException {
    do {
      char c = readCharSkipComments(in);
      switch (c) {
      case '\u0020' :
      case '\u0009' :
      case '\n' :
      case '\r' :
        if (PPMReader.debugMode == 0)
          continue;
        default :
          return c;
      }
    } while (true);
  }

  static boolean readBit(BitBuffer state, RandomAccessRO in) throws IOException {
    int dbg = PPMReader.debugMode;
    if (state.bitIndex == -1) {
      state.currentByte = in.read();
      state.bitIndex = 7;
    }
    boolean bit = ((state.currentByte >> state.bitIndex--) & 1) != 0;
    if (AbstractChunk.verbose) {
      dbg++;
      PPMReader.debugMode = dbg;
    }
    return bit;
  }
}
