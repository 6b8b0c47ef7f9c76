/*
 * Reads a 2-byte layer count and then that many layers one after another, and records the stream
 * offsets where the list starts and ends.
 */
package com.cytania.reader.psd;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class LayerStructure {
  long startOffset;

  long endOffset;

  RandomAccessRO source;

  int layerCount;

  Layer[] layers;

  LayerStructure() {
    // Used for empty sections; the offsets and source stay unset.
    layers = new Layer[0];
  }

  public LayerStructure(RandomAccessRO in) throws IOException {
    readLayers(in);
  }

  private void readLayers(RandomAccessRO in) throws IOException {
    source = in;
    startOffset = in.getFilePointer();
    // a negative count: the first alpha channel is the merged transparency
    layerCount = Math.abs(in.readShort());
    layers = new Layer[layerCount];
    for (int i = 0; i < layers.length; i++) {
      // Each Layer reads its own record and leaves the stream at the next one, so the order
      // matters.
      layers[i] = new Layer(in);
    }
    // The end position after the last layer record.
    endOffset = in.getFilePointer();
  }
}
