/*
 * Reads the image resources section: a 4-byte length, then blocks parsed by PSDutils.readIRBs,
 * then a seek to the section end.
 */
package com.cytania.reader.psd;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

public class ImageResources {
  long startOffset;

  int length;

  public ImageResources(RandomAccessRO in) throws IOException {
    startOffset = in.getFilePointer();
    length = in.readInt();
    blocks = PSDutils.readIRBs(in, startOffset + 4, length, blocks);
    in.seek(startOffset + 4 + length);
  }

  Vector blocks = new Vector();
}
