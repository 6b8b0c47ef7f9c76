/*
 * Reads a THM file through ExifApp1, which parses its EXIF APP1 segment. The image that follows
 * that segment is rebuilt as a standalone JPEG by prefixing an SOI marker, and it can then be
 * decoded into an ImageProducer.
 */
package com.cytania.reader.crw;

import com.cytania.reader.jpeg.ExifApp1;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

public class ThmMetadataReader extends ExifApp1 {

  public ThmMetadataReader(File file) throws IOException {
    super(file);
  }

  public boolean hasThumbnail() {
    try {
      // An image exists only if the input extends beyond the APP1 length plus 2. If the length
      // check throws, the error is printed and false is returned.
      return getExifParser().getIn().length() > super.getLength() + 2;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }

  public ImageProducer getThumbnailSource() throws IOException {
    int state = CRWReader.state;
    ImageProducer result = new JpegReader(extractThumbnail()).getProducer(0);
    if (state != 0) AbstractChunk.verbose = !AbstractChunk.verbose;
    return result;
  }

  public byte[] extractThumbnail() throws IOException {
    RandomAccessRO in = getExifParser().getIn();
    // the THM's image: an SOI, then what follows the APP1 segment, which ends at its length + 4
    byte[] jpeg = new byte[(int) in.length() - (getLength() + 2)];
    in.seek(getLength() + 4);
    in.readFully(jpeg, 2, jpeg.length - 2);
    // The two bytes ahead of the copied data are set to an SOI marker so that JpegReader sees a
    // complete stream.
    jpeg[0] = (byte) 0xFF;
    jpeg[1] = (byte) 0xD8;
    return jpeg;
  }

  public String getName() {
    return name;
  }
  
  private static String name;

  // the name is stored XOR-encoded with a key cycling over the character position
  static {
    char[] cs = "".toCharArray();
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 79;
          break;
        case 1:
          key = 28;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 108;
          break;
        default:
          key = 56;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    name = new String(cs).intern();
  }
}
