/*
 * Reads a length-prefixed color table, stored as all red bytes, then all green bytes, then all
 * blue bytes, and packs each entry into an opaque ARGB int. The stream is left just past the
 * block.
 */
package com.cytania.reader.psd;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class ColorModeData {

  long offset;
  int dataLength;
  Object[] channelData;
  int[] colors;

  public ColorModeData(RandomAccessRO in) throws IOException {
    offset = in.getFilePointer();
    dataLength = in.readInt();
    // Rejects a negative length or one longer than the bytes left, before any array is allocated
    // from it.
    if (dataLength < 0 || dataLength > in.length() - in.getFilePointer()) {
      throw new IOException("Invalid color mode data length: " + dataLength);
    }
    channelData = new Object[3];
    for (int i = 0; i < channelData.length; i++) {
      // Each channel gets a third of the data; for example a length of 768 gives 256 entries per
      // channel. Any bytes left over from a length not divisible by 3 are skipped by the final
      // seek.
      channelData[i] = new byte[dataLength / 3];
      if (dataLength > 0)
        in.readFully((byte[]) channelData[i]);
    }
    colors = new int[dataLength / 3];
    for (int i = 0; i < colors.length; i++) {
      // Alpha is always 255, so every entry is fully opaque.
      colors[i] = 255 << 24;
      colors[i] = colors[i] | (((byte[]) channelData[0])[i] & 255) << 16;
      colors[i] = colors[i] | (((byte[]) channelData[1])[i] & 255) << 8;
      colors[i] = colors[i] | (((byte[]) channelData[2])[i] & 255) << 0;
    }
    // Seeks from the recorded start: 4 length bytes plus the data. This ends at the same place
    // whatever was read.
    in.seek(offset + 4 + dataLength);
  }
}
