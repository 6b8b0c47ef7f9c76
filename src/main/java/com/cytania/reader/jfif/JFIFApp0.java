package com.cytania.reader.jfif;

import com.cytania.reader.jpeg.Marker;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class represents APP0 JFIF.<br>
 * It can read and write the signature, density and thumbnail data.
 */
public class JFIFApp0 extends Marker implements JFIFConstants {
  public final static String NAME = decode("");

  /**
   * all APP0 segment begins with APP0 marker
   */
  public static final int APP0 = 0xffe0;

  /**
   * signature
   */
  private byte[] identifier = new byte[5];
  private static final byte[] jfifSignature = {
      (byte) 'J',
      (byte) 'F',
      (byte) 'I',
      (byte) 'F',
      // \0
      (byte) 0
  };
  short version;
  byte densityUnits;
  short xDensity;
  short yDensity;
  byte thumbnailWidth;
  byte thumbnailHeight;

  protected byte[] thumbnailData;

  /**
   * Size of APP0 header without thumbnail data
   */
  protected static final int HEADER_LENGTH = 18;

  public JFIFApp0(RandomAccessRO ro) throws IOException {
    super(ro);
  }

  public JFIFApp0(RandomAccessRO ro, long offset) throws IOException {
    super(ro, offset);
  }

  /**
   * Restores an encoded string literal.
   */
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 108;
          break;
        case 1:
          key = 106;
          break;
        case 2:
          key = 62;
          break;
        case 3:
          key = 71;
          break;
        default:
          key = 126;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * check Marker
   */
  public boolean isApp0() {
    return tag == APP0;
  }

  /**
   * Checks if this Marker has JFIF signature
   */
  public boolean isJFIF() {
    for (int i = 0; i < identifier.length; i++) {
      if (identifier[i] != jfifSignature[i])
        return false;
    }
    return true;
  }

  /**
   * checks the 5 signature bytes that follow marker and length
   */
  public static boolean isJFIF(byte[] data) {
    return isJFIF(data, 0);
  }

  public static boolean isJFIF(byte[] data, int offset) {
    offset += 4;
    return data[offset] == 'J' && data[offset + 1] == 'F'
        && data[offset + 2] == 'I' && data[offset + 3] == 'F'
        && data[offset + 4] == 0x0;
  }

  /**
   * check if data contains JFIF signature
   * 
   * @param ro
   * @return true if the signature was found
   * @throws IOException
   */
  public static boolean isJFIF(RandomAccessRO ro) throws IOException {
    long filePointer = ro.getFilePointer();

    byte[] b = new byte[10];
    ro.readFully(b);
    ro.seek(filePointer);
    return isJFIF(b);
  }

  /**
   * 0: no units (only ratio described by xdpi and ypdi) <br/>
   * 1: dpi <br/>
   * 2: dpcm
   */
  public int getDensityUnits() {
    return densityUnits;
  }

  public int getXDensity() {
    return xDensity;
  }

  public int getYDensity() {
    return yDensity;
  }

  /**
   * is there a thumbnail
   */
  public boolean hasThumbnail() {
    return getThumbnailWidth() > 0 && getThumbnailHeight() > 0;
  }

  public int getThumbnailWidth() {
    return thumbnailWidth & 0xFF;
  }

  public int getThumbnailHeight() {
    return thumbnailHeight & 0xFF;
  }

  /**
   * get data for thumbnail
   */
  public byte[] getThumbnailData() {
    return thumbnailData;
  }

  /**
   * set byte[] as thumbnail data
   * 
   * @param data
   * @param width
   * @param height
   */
  public void setThumbnail(byte[] data, int width, int height) {
    thumbnailWidth = (byte) width;
    thumbnailHeight = (byte) height;
    this.length = HEADER_LENGTH - 2 + data.length;
    this.thumbnailData = data;
  }

  /**
   * set image data as thumbnail data
   * 
   * @param data
   * @param width
   * @param height
   */
  public void setThumbnail(int[] data, int width, int height) {
    thumbnailWidth = (byte) width;
    thumbnailHeight = (byte) height;
    length = HEADER_LENGTH - 2 + data.length * 3;

    thumbnailData = new byte[data.length * 3];
    for (int i = 0; i < data.length; i++) {
      for (int j = 0; j < 3; j++) {
        thumbnailData[i * 3 + j] = (byte) ((data[i] >> (2 - j) * 8) & 0xFF);
      }
    }
  }

  /**
   * create ImageProducer from thumbnail data
   * 
   * @return ImageProducer
   */
  public ImageProducer getThumbnail() {
    int width = getThumbnailWidth();
    int height = getThumbnailHeight();
    int[] data = new int[width * height];
    for (int i = 0; i < data.length; i++) {
      data[i] = 0xff;
      for (int j = 0; j < 3; j++) {
        data[i] = (data[i] << 8) | (thumbnailData[i * 3 + j] & 0xff);
      }
    }

    return new MemoryImageSource(width, height, ColorModel.getRGBdefault(),
        data, 0, width);
  }

  private static String[] messages = {
    decode(""),
    decode("")
  };

  /**
   * read APP0 Marker
   */
  public void readMarker() throws IOException {
    ro.seek(offset + 4);
    ro.readFully(identifier);
    if (!isApp0()) {
      throw new IllegalArgumentException(messages[0]);
    }
    if (!isJFIF()) {
      throw new IllegalArgumentException(messages[1]);
    }
    version = ro.readShort();
    densityUnits = ro.readByte();
    xDensity = ro.readShort();
    yDensity = ro.readShort();
    thumbnailWidth = ro.readByte();
    thumbnailHeight = ro.readByte();

    if (hasThumbnail()) {
      thumbnailData = new byte[getThumbnailWidth() * getThumbnailHeight() * 3];
      ro.readFully(thumbnailData);
    }
    ro.seek(offset + 2 + length);
  }

  public String getName() {
    return NAME;
  }

  /**
   * write APP0 header with Thumbnail data to RandomAccess file
   * 
   * @param out
   * @throws IOException
   * @see #writeApp0(OutputStream)
   */
  public void writeApp0(RandomAccess out) throws IOException {
    out.writeShort(APP0);
    out.writeShort(length);
    out.write(identifier);
    out.writeShort(version);
    out.write(densityUnits);
    out.writeShort(xDensity);
    out.writeShort(yDensity);
    out.write(thumbnailWidth);
    out.write(thumbnailHeight);
    if (thumbnailData != null) {
      out.write(thumbnailData);
    }
  }

  /**
   * write APP0 header with Thumbnail data to OutputStream
   * 
   * @param out
   * @throws IOException
   * @see #writeApp0(RandomAccess)
   */
  public void writeApp0(OutputStream out) throws IOException {
    byte[] buffer = new byte[HEADER_LENGTH];
    RandomAccess raf = RandomAccessFactory.create(buffer);
    raf.writeShort(APP0);
    raf.writeShort(length);
    raf.write(identifier);
    raf.writeShort(version);
    raf.write(densityUnits);
    raf.writeShort(xDensity);
    raf.writeShort(yDensity);
    raf.close();
    out.write(buffer, 0, HEADER_LENGTH - 2);

    out.write(thumbnailWidth);
    out.write(thumbnailHeight);
    if (thumbnailData != null) {
      out.write(thumbnailData);
    }
  }

}
