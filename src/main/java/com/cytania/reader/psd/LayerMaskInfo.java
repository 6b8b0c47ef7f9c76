/*
 * Reads the layer and mask information section. It prints its offset and length to Sys.out, then
 * reads the layer info section and, if room is left, a global mask. It then seeks to the declared
 * end of the section.
 */
package com.cytania.reader.psd;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;

import java.io.IOException;

public class LayerMaskInfo {
  long startOffset;

  int length;
  
  LayerInfoSection layerInfo;
  ChannelInfo globalMask;
  
  private static String[] strings;

  // the message strings are stored XOR-masked
  static {
    String[] masked = { "", "" };
    String[] plain = new String[masked.length];
    for (int n = 0; n < masked.length; n++) {
      char[] chars = masked[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 5) {
        case 0 :
          key = 127;
          break;
        case 1 :
          key = 85;
          break;
        case 2 :
          key = 51;
          break;
        case 3 :
          key = 119;
          break;
        default :
          key = 81;
          break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      plain[n] = new String(chars).intern();
    }
    strings = plain;
  }
  
  public LayerMaskInfo(RandomAccessRO in) throws IOException {
    length = in.readInt();
    startOffset = in.getFilePointer();
    Sys.out.println(strings[0]+Long.toHexString(startOffset));
    Sys.out.println(strings[1]+Long.toHexString(length));
    // An empty section yields an empty layer info and mask, and nothing more is read.
    if(length == 0){
      layerInfo = new LayerInfoSection();
      globalMask = new ChannelInfo();
      return;
    }
    layerInfo = new LayerInfoSection(in);
    // the global mask follows the layer info section, if room is left
    in.seek(layerInfo.startOffset + layerInfo.length);
    // Reads the global mask only if at least 4 bytes are left before the section end; otherwise an
    // empty one is used.
    globalMask = startOffset + length - in.getFilePointer() >= 4 ? new ChannelInfo(in) : new ChannelInfo();
    // Repositions to the declared end whatever the subparsers consumed.
    in.seek(startOffset + length);
  }

}
