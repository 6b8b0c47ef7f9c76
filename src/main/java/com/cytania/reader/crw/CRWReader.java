/*
 * Reads a CIFF-style file as three JPEG images: index 0 is the main image, 1 the preview and 2 the
 * thumbnail, each at an offset given by CIFFinfo. A JpegReader for each index is created on first
 * use and cached. Width, height, channel count, producers and ROI are then delegated to that
 * reader. The input can be a file, a byte array or a RandomAccessRO, and the set field decides how
 * the JPEG view is opened.
 */
package com.cytania.reader.crw;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ImageReader;
import com.cytania.reader.ciff.CIFFinfo;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.buffer.RABufferManager;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

public class CRWReader extends AbstractImageReader {
  /**
   * Compared byte for byte against the first 15 bytes of a header.
   */
  public static final byte[] CRW_SIGNATURE = new byte[] {
      (byte) 'I', (byte) 'I', 0x1a, 0, 0, 0, 'H', 'E', 'A', 'P', 'C', 'C', 'D', 'R', 2
  };
  File file;
  byte[] data;
  CIFFinfo ciffInfo;
  /**
   * Cache indexed by image number. A null slot is retried on every call, because a failed creation
   * stores null.
   */
  ImageReader[] imageReaders = new ImageReader[3];
  RandomAccessRO randomAccess;

  public CRWReader(File file) throws IOException {
    this.file = file;
    this.ciffInfo = new CIFFinfo(RandomAccessFactory.createRO(file, RandomAccessRO.BIG_ENDIAN));
  }

  public CRWReader(byte[] data) throws IOException {
    this.data = data;
    this.ciffInfo = new CIFFinfo(RandomAccessFactory.createRO(data, RandomAccessRO.BIG_ENDIAN));
  }

  /**
   * The stream is used as given, so its byte order is the caller's choice, unlike the big-endian
   * file and byte[] constructors.
   */
  public CRWReader(RandomAccessRO randomAccess) throws IOException {
    this.randomAccess = randomAccess;
    this.ciffInfo = new CIFFinfo(randomAccess);
  }

  /**
   * The header must have at least 15 bytes, or the loop throws ArrayIndexOutOfBoundsException.
   */
  public static boolean canRead(byte[] header) {
    for (int i = 0; i < CRW_SIGNATURE.length; i++) {
      if (CRW_SIGNATURE[i] != header[i]) {
        return false;
      }
    }
    return true;
  }

  public int getImageCount() {
    return 3;
  }

  /**
   * An index outside 0..2 throws ArrayIndexOutOfBoundsException on the cache array.
   */
  protected ImageReader getImageReader(int imageIndex) {
    if (imageReaders[imageIndex] == null) {
      imageReaders[imageIndex] = createImageReader(imageIndex);
    }
    return imageReaders[imageIndex];
  }

  protected ImageReader createImageReader(int imageIndex) {
    long offset = -1;

    switch (imageIndex) {
      case 0:
        offset = ciffInfo.getImageOffset();
        break;
      case 1:
        offset = ciffInfo.getPreviewOffset();
        break;
      case 2:
        offset = ciffInfo.getThumbnailOffset();
        break;
    }
    // -1 marks a missing offset, so no reader is built.
    if (offset == -1) return null;

    // Each JPEG view runs from the offset to the end of the input. For example, 100000 bytes of
    // data at offset 60000 give a 40000-byte view. The file is preferred, then the data, then
    // randomAccess.
    try {
      RandomAccessRO jpegIn;
      if (file != null) {
        jpegIn = RandomAccessFactory.createRO(file, offset, RandomAccessRO.BIG_ENDIAN);
      } else {
        if (data != null) {
          jpegIn = RandomAccessFactory.createRO(data, (int) offset, data.length - (int) offset, RandomAccessRO.BIG_ENDIAN);
        } else {
          jpegIn = RandomAccessFactory.createRO(new RABufferManager(randomAccess, offset, (int) (randomAccess.length() - offset)));
        }
      }
      return new JpegReader(jpegIn);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

    public int getChannelCount(int imageIndex) {
        ImageReader imageReader = getImageReader(imageIndex);
        if (imageReader != null) {
            return imageReader.getChannelCount(0);
        }
        // -1 signals that no reader exists for this index, as in getWidth and getHeight.
        return -1;
    }

  public ImageProducer getProducer(int imageIndex) {
    ImageReader imageReader = getImageReader(imageIndex);
    if (imageReader != null) {
      return imageReader.getProducer(imageIndex);
    }
    return null;
  }

  public ImageProducer getProducer(int imageIndex, int resolutionLevel) {
    ImageReader imageReader = getImageReader(imageIndex);
    if (imageReader != null) {
      return imageReader.getProducer(imageIndex, resolutionLevel);
    }
    return null;
  }

  public int getWidth(int imageIndex) {
    ImageReader imageReader = getImageReader(imageIndex);
    if (imageReader != null) {
      return imageReader.getWidth(0);
    }
    return -1;
  }

  public int getHeight(int imageIndex) {
    ImageReader imageReader = getImageReader(imageIndex);
    if (imageReader != null) {
      return imageReader.getHeight(0);
    }
    return -1;
  }

  public void setROI(int imageIndex, Rectangle rect) {
    ImageReader imageReader = getImageReader(imageIndex);
    if (imageReader != null) {
      imageReader.setROI(0, rect);
    }
  }

  
  public static int state = 0;
}
