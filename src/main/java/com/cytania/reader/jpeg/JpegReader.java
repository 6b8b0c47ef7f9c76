/*
 * Wraps a JPEG source (a file, a byte array or an open read-only stream) so its frame size,
 * channel count and quality can be queried and its pixels produced on demand. Each constructor
 * funnels into the three-argument one, which parses the markers through JpegMetadataReader once
 * and caches the frame header and the first DQT and DHT markers. The region of interest and
 * subsampling are plain fields that getProducer copies onto each new JpegImageProducer, so setROI
 * and setSubsampling must be called before getProducer to take effect. Quality is estimated from
 * every quantization table found by the metadata reader.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.jfif.JpegMetadataReader;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessBufferRO;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.buffer.RAFBufferManager;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class JpegReader extends AbstractImageReader implements JpegConstants {
  RandomAccessRO input;
  Rectangle roi;
  int subsampling = 1;
  JpegMetadataReader metadataReader;
  JpegFrameHeader frameHeader;
  DQTMarker quantMarker;
  DHTMarker huffmanMarker;

  static RandomAccessRO openBuffered(File file) throws IOException {
    // The manager owns the RandomAccessFile, and the returned stream reads through it in
    // big-endian order.
    RAFBufferManager m = new RAFBufferManager(new RandomAccessFile(file, ""));
    return new RandomAccessBufferRO(m, RandomAccessRO.BIG_ENDIAN);
  }

  public JpegReader(File file) throws IOException {
    this(file, 1);
  }

  public JpegReader(File file, int subsampling) throws IOException {
    this(openBuffered(file), subsampling);
  }

  public JpegReader(byte[] data) throws IOException {
    this(data, 1);
  }

  public JpegReader(byte[] data, int subsampling) throws IOException {
    this(RandomAccessFactory.createRO(data, RandomAccessRO.BIG_ENDIAN), subsampling);
  }

  public JpegReader(RandomAccessRO rao) throws IOException {
    this(rao, 1);
  }

  public JpegReader(RandomAccessRO rao, int subsampling) throws IOException {
    // Parsing starts from the stream's current position, so a caller can place the stream at the
    // start of the JPEG data before handing it over.
    this(rao, rao.getFilePointer(), subsampling);
  }

  public JpegReader(RandomAccessRO rao, long lastMarkerOffset, int subsampling) throws IOException {
    this.subsampling = subsampling;
    this.input = rao;
    // The metadata reader walks the markers here, so any parse error surfaces from the constructor
    // rather than from a later call.
    metadataReader = new JpegMetadataReader(rao, lastMarkerOffset);
    frameHeader = metadataReader.getFrameHeader();
    // Only the first DQT and DHT markers are kept in these fields; getJpegQuality queries the
    // metadata reader again for all DQT markers.
    quantMarker = (DQTMarker) metadataReader.getMarker(DQT, 0);
    huffmanMarker = (DHTMarker) metadataReader.getMarker(DHT, 0);
  }

  public JpegMetadataReader getJpegMetadataReader() {
    return metadataReader;
  }

  public static boolean canRead(byte[] data) {
    // Checks for the 0xFF 0xD8 start-of-image bytes; data must hold at least two bytes, or the
    // array access throws.
    if (0xff == (data[0] & 0xff) && 0xd8 == (data[1] & 0xff)) {
      return true;
    } else {
      return false;
    }
  }

  public static ImageProducer createReader(byte[] data, ActionListener progressListener) throws IOException {
    return createReader(data, null, progressListener);
  }

  public static ImageProducer createReader(byte[] data, Rectangle roi, ActionListener progressListener) throws IOException {
    RandomAccess file = RandomAccessFactory.create(data, RandomAccessRO.BIG_ENDIAN);
    // This reader exists only to parse the metadata; the producer gets the same buffer,
    // subsampling 1 and the caller's roi.
    JpegReader jpegReader = new JpegReader(file);
    return new JpegImageProducer(file, 1, jpegReader.metadataReader, roi, progressListener);
  }

  public void setSubsampling(int subsampling) {
    this.subsampling = subsampling;
  }

  public int getType() {
    return (frameHeader.tag & 0xff);
  }

  JpegImageProducer createImageProducer() throws IOException {
    int type = getType();
    // Type codes 192, 193 and 194 (0xC0 to 0xC2) all rewind the input and build the same producer;
    // any other code raises an IOException whose message starts with strings[0].
    switch (type) {
      case 192: {
        input.seek(0L);
        return new JpegImageProducer(input, subsampling, metadataReader, roi, getListener(0));
      }
      case 193: {
        input.seek(0L);
        return new JpegImageProducer(input, subsampling, metadataReader, roi, getListener(0));
      }
      case 194: {
        input.seek(0L);
        return new JpegImageProducer(input, subsampling, metadataReader, roi, getListener(0));
      }
      default:
        throw new IOException(strings[0] + getType());
    }
  }

  public int getHeight(int imageIndex) {
    return frameHeader.height;
  }

  public int getImageCount() {
        return 1;
    }

    public ImageProducer getProducer(int imageIndex) {
        try {
            // The ROI and subsampling are applied again after construction, so the producer holds
            // the reader's current values.
            JpegImageProducer prod = createImageProducer();
            prod.setROI(roi);
            prod.setSubsampling(subsampling);
            return prod;
        } catch (IOException e) {
            e.printStackTrace();
            // Only the exception's message is carried into the RuntimeException.
            throw new RuntimeException(e.getMessage());
        }
    }

  /**
   * Creates a producer that reads only the given channel (used for CMYK JPEG images).
   */
  public ImageProducer getProducer(int imageIndex, int cmykScanRequested) {
    try {
      JpegImageProducer prod = createImageProducer();
      prod.setROI(roi);
      prod.setSubsampling(subsampling);
      prod.setChannelToRead(cmykScanRequested);
      return prod;
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e.getMessage());
    }
  }


  public JpegExtendedReader getExtendedReader(ActionListener progressListener) throws IOException {
    // Ignores the reader's subsampling and roi fields, and always passes 1 and null.
    return new JpegExtendedReader(input, 1, metadataReader, null, progressListener);

  }

  /**
   * Estimates the quality of the encoded image from its quantization tables (0 - 12).
   */
  public int getJpegQuality() {
    Vector sum = new Vector(4);
    Vector qtables = new Vector();

    // Gathers the tables from every DQT marker into one list, in marker order.
    for (int i = 0, cnt = metadataReader.getMarkerCount(DQT); i < cnt; i++) {
      DQTMarker marker = (DQTMarker) metadataReader.getMarker(DQT, i);
      Vector tables = marker.tables;
      for (int j = 0, tcnt = tables.size(); j < tcnt; j++) {
        qtables.addElement(tables.elementAt(j));
      }
    }

    for (int t = 0; t < qtables.size(); t++) {
      int[] qt = ((QuantizationTable) qtables.elementAt(t)).qnt;
      int H = 0;
      int i = 0;
      // coefficients are summed up to (and including) the first zero entry
      while (i < qt.length) {
        H += qt[i] * (64 - i);
        if (qt[i] == 0) {
          break;
        }
        i++;
      }
      // A table whose first entry is zero gives i equal to 0 and is skipped. An all-ones 64-entry
      // table gives H = 2080 and i = 64, so hw = 2080 / 64 / 16 = 2.
      if (i != 0) {
        int hw = H / i / 16;
        sum.addElement(new Integer(hw));
      }
    }

    int H = 0, W = 0;

    for (int i = 0; i < sum.size(); i++) {
      int A = ((Integer) sum.elementAt(i)).intValue();
      // Weights run from size+1 down to 2, so earlier tables count more. With two tables, the
      // weights are 3 and 2.
      int B = sum.size() + 1 - i;
      W += A * B;
      H += B;
    }

    // If no table contributed, H stays 0 and this division throws ArithmeticException. A single
    // all-ones table gives W = 4 and H = 2, so W / H = 2 and the method returns 12.
    return estimateQuality(W / H);
  }

  /**
   * Maps the weighted average to a grade: larger averages (coarser quantization) give smaller
   * numbers, from 1 at 56 and above to 12 at 2 through 7, and 0 below 2.
   */
  private static int estimateQuality(final int W_divH) {
    if (W_divH >= 56)
      return 1;
    if (W_divH >= 43)
      return 2;
    if (W_divH >= 41)
      return 3;
    if (W_divH >= 37)
      return 4;
    if (W_divH >= 33)
      return 5;
    if (W_divH >= 32)
      return 6;
    if (W_divH >= 27)
      return 7;
    if (W_divH >= 26)
      return 8;
    if (W_divH >= 21)
      return 9;
    if (W_divH >= 16)
      return 10;
    if (W_divH >= 8)
      return 11;
    if (W_divH >= 2)
      return 12;
    return 0;
  }

  public int getWidth(int imageIndex) {
    return frameHeader.width;
  }

  public int getChannelCount(int imageIndex) {
    return frameHeader.channelCount;
  }

  public void setROI(int imageIndex, Rectangle rect) {
    this.roi = rect;
  }

    private static String[] strings;
    static {
        // Fills the three message entries; each one XORs its characters with a key that repeats
        // every five positions.
        String[] s = new String[3];
        char[] ca = "".toCharArray();
        for (int i = 0, l = ca.length; i < l; i++) {
            char c = ca[i];
            int d;
            switch (i % 5) {
                case 0:
                    d = 38;
                    break;
                case 1:
                    d = 106;
                    break;
                case 2:
                    d = 125;
                    break;
                case 3:
                    d = 66;
                    break;
                default:
                    d = 89;
            }
            c ^= d;
            ca[i] = c;
        }
        String s0 = new String(ca).intern();
        s[0] = s0;
        ca = "".toCharArray();
        for (int i = 0, l = ca.length; i < l; i++) {
            char c = ca[i];
            int d;
            switch (i % 5) {
                case 0:
                    d = 38;
                    break;
                case 1:
                    d = 106;
                    break;
                case 2:
                    d = 125;
                    break;
                case 3:
                    d = 66;
                    break;
                default:
                    d = 89;
            }
            c ^= d;
            ca[i] = c;
        }
        s0 = new String(ca).intern();
        s[1] = s0;
        ca = "".toCharArray();
        for (int i = 0, l = ca.length; i < l; i++) {
            char c = ca[i];
            int d;
            switch (i % 5) {
                case 0:
                    d = 38;
                    break;
                case 1:
                    d = 106;
                    break;
                case 2:
                    d = 125;
                    break;
                case 3:
                    d = 66;
                    break;
                default:
                    d = 89;
            }
            c ^= d;
            ca[i] = c;
        }
        s0 = new String(ca).intern();
        s[2] = s0;
        strings = s;
    }
}
