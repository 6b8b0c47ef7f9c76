/*
 * Reads a layer info section's 4-byte length and, if it is nonzero, the layer structure that
 * follows.
 */
package com.cytania.reader.psd;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class LayerInfoSection {
  int length;

  RandomAccessRO source;
  long startOffset;
  
  LayerStructure layerStructure;

  
  /**
   * Builds an empty section with no layers, without reading anything.
   */
  LayerInfoSection(){
    layerStructure = new LayerStructure();
  }
  
  public LayerInfoSection(RandomAccessRO in) throws IOException {
    init(in);
  }
  
  protected void init(RandomAccessRO in) throws IOException{
    source = in;
    length = in.readInt();
    // Taken after the length, so startOffset plus length marks the section's end; LayerMaskInfo
    // seeks there.
    startOffset = in.getFilePointer();
    
    if (length == 0) {
      layerStructure = new LayerStructure();
    } else {
      layerStructure = new LayerStructure(in);
    }
  }
}
