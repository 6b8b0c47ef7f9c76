/*
 * Reads the images of a TIFF-structured file: TiffReader parses the image file directories (IFDs),
 * and each IFD holds either strip data or a JPEG located by its SOI offset and data length. Every
 * method works on the shared input and tiff fields that a constructor sets. Producers decode the
 * located bytes with JpegReader, and the save methods copy them unchanged to a file. saveImage,
 * saveJpeg and getJpegProducer bound the byte range with checkRange before reading.
 */
package com.cytania.reader.crw;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.png.AbstractChunk;
import com.cytania.reader.tiff.IFDEntry;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CR2Reader extends AbstractImageReader {
  RandomAccessRO input;
  TiffReader tiff;

  public CR2Reader(String fileName) throws IOException {
    this(RandomAccessFactory.createRO(fileName));
  }

  public CR2Reader(File file) throws IOException {
    this(RandomAccessFactory.createRO(file));
  }

  /**
   * If TiffReader.canRead rejects the bytes, input and tiff stay null. Unlike the RandomAccessRO
   * constructor, this one skips the entry check on IFD 0.
   */
  public CR2Reader(byte[] chunk) throws IOException {
    if (canRead(chunk)) {
      input = RandomAccessFactory.createRO(chunk);
      tiff = new TiffReader(input);
    }
  }

  public CR2Reader(RandomAccessRO input) throws IOException {
    this.input = input;
    tiff = new TiffReader(input);
    // IFD 0 must have an entry named strings[0] whose value, lowercased, starts with strings[1].
    // Otherwise an IOException with message strings[2] is thrown.
    IFDEntry entry = tiff.getIFD(0).getEntryByName(strings[0]);
    if (entry == null) throw new IOException(strings[2]);
    if (!((String)entry.getValue()).toLowerCase().startsWith(strings[1]))
      throw new IOException(strings[2]);
    if (AbstractChunk.verbose) CRWReader.state++;
  }

  public static boolean canRead(byte[] chunk) {
    return TiffReader.canRead(chunk);
  }

  public ImageProducer getThumbnail() throws IOException {
    int imageCount = tiff.getImageCount();
    // Only the first IFD without strip offsets is used. If its SOI is 0, the method returns null
    // without trying later IFDs.
    for (int ifd = 0; ifd < imageCount; ifd++) {
      ImageFileDirectory dir = tiff.getIFD(ifd);
      if (dir.getStripOffsets() == null) {
        return getJpegProducer(dir);
      }
    }
    return null;
  }

  private ImageProducer getJpegProducer(ImageFileDirectory dir) throws IOException {
    int soi = dir.getJpegSOI();
    int length = dir.getJpegDataLength();
    // An SOI of 0 means the IFD locates no JPEG, so null is returned.
    if (soi != 0) {
      checkRange(soi, length);
      byte buf[] = new byte[length];
      RandomAccessRO jpegIn = RandomAccessFactory.createRO(input, soi, length);
      jpegIn.readFully(buf);
      return new JpegReader(buf).getProducer(0);
    }
    return null;
  }

  public boolean saveImage(int index, String fileName) throws IOException {
    ImageFileDirectory ifd = tiff.getIFD(index);
    int[] offs = ifd.getStripOffsets();
    if (offs == null) {
      return saveJpeg(ifd, fileName);
    }
    // Only the first strip is considered. A 50-byte header decides whether it holds a JPEG, and
    // only then is the whole strip copied to the file; otherwise nothing is written and false is
    // returned.
    long offset = offs[0];
    int length = ifd.getStripByteCount()[0];
    checkRange(offset, length);
    RandomAccessRO in = RandomAccessFactory.createRO(input, offset, length);
    byte[] header = new byte[50];
    in.readFully(header);
    if (JpegReader.canRead(header)) {
      byte[] buf = new byte[length];
      // The seek is needed because the header read advanced the position by 50 bytes.
      in.seek(0);
      in.readFully(buf);
      FileOutputStream out = new FileOutputStream(new File(fileName));
      out.write(buf);
      out.close();
      return true;
    }
    return false;
  }

  public boolean saveThumbnail(String fileName) throws IOException {
    int imageCount = tiff.getImageCount();
    for (int ifd = 0; ifd < imageCount; ifd++) {
      ImageFileDirectory dir = tiff.getIFD(ifd);
      if (dir.getStripOffsets() == null) {
        return saveJpeg(dir, fileName);
      }
    }
    return false;
  }

  /**
   * offset is a long, so offset + length is summed without int overflow. For example, offset 1000
   * and length 5000 need an input of at least 6000 bytes.
   */
  private void checkRange(long offset, int length) throws IOException {
    if (offset < 0 || length < 0 || offset + length > input.length()) {
      throw new IOException("Image data range exceeds input: offset=" + offset + ", length=" + length);
    }
  }

  private boolean saveJpeg(ImageFileDirectory dir, String fileName) throws IOException {
    int soi = dir.getJpegSOI();
    int length = dir.getJpegDataLength();
    // Same lookup as getJpegProducer, but the bytes are written to fileName instead of decoded. An
    // SOI of 0 returns false and creates no file.
    if (soi != 0) {
      checkRange(soi, length);
      byte buf[] = new byte[length];
      RandomAccessRO jpegIn = RandomAccessFactory.createRO(input, soi, length);
      jpegIn.readFully(buf);
      FileOutputStream out = new FileOutputStream(new File(fileName));
      out.write(buf);
      out.close();
      return true;
    }
    return false;
  }

  public int getImageCount() {
    return tiff.getImageCount();
  }

  public ImageProducer getProducer(int index) {
    ImageFileDirectory ifd = tiff.getIFD(index);
    int[] offs = ifd.getStripOffsets();
    if (offs == null) {
      // IOExceptions here are printed and turned into a null result.
      try {
        return getJpegProducer(ifd);
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      try {
        long offset = offs[0];
        int length = ifd.getStripByteCount()[0];
        RandomAccessRO in = RandomAccessFactory.createRO(input, offset, length);
        byte[] header = new byte[50];
        in.readFully(header);
        if (JpegReader.canRead(header)) {
          in.seek(0);
          JpegReader jr = new JpegReader(in);
          // A strip JPEG is decoded only when the reader's type is below 0xc3; otherwise null is
          // returned.
          if (!(jr.getType() < 0xc3)) {
            return null;
          }
          return jr.getProducer(0);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Always null, whatever the resolution level.
   */
  public ImageProducer getProducer(int index, int resolutionLevel) {
    return null;
  }

  public int getWidth(int i) {
    return tiff.getWidth(i);
  }

  public int getHeight(int i) {
    return tiff.getHeight(i);
  }

  public void setROI(int i, Rectangle rect) {
  }

    /**
     * Fixed at 3 for every image index.
     */
    public int getChannelCount(int imageIndex) {
        return 3;
    }

  
  private static String[] strings;

  // strings are stored XOR-encoded with a key cycling over the character position
  static {
    String[] s = new String[3];
    String[] encoded = {"", "", ""};
    for (int n = 0; n < encoded.length; n++) {
      char[] cs = encoded[n].toCharArray();
      for (int i = 0; i < cs.length; i++) {
        int key;
        switch (i % 5) {
          case 0:
            key = 75;
            break;
          case 1:
            key = 118;
            break;
          case 2:
            key = 32;
            break;
          case 3:
            key = 95;
            break;
          default:
            key = 104;
            break;
        }
        cs[i] = (char) (cs[i] ^ key);
      }
      s[n] = new String(cs).intern();
    }
    strings = s;
  }

}
