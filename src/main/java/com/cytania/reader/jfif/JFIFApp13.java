package com.cytania.reader.jfif;

import com.cytania.reader.jpeg.Marker;
import com.cytania.reader.psd.ImageResourceBlock;
import com.cytania.reader.psd.PSDutils;
import com.cytania.uio.RandomAccessRO;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * This class represents APP13 Marker
 */
public class JFIFApp13 extends Marker implements JFIFConstants {

  public static final String NAME = decode("");

  /**
   * Size of APP13 JFIF header without IRBS data
   */
  protected static final int HEADER_LENGTH = 18;

  protected static final byte[] IDENTIFIER = {
      (byte) 'P',
      (byte) 'h',
      (byte) 'o',
      (byte) 't',
      (byte) 'o',
      (byte) 's',
      (byte) 'h',
      (byte) 'o',
      (byte) 'p',
      (byte) ' ',
      (byte) '3',
      (byte) '.',
      (byte) '0',
      // \0
      (byte) 0
  };

  protected Vector app13Blocks = new Vector();
  protected Vector imageResourceBlocks = new Vector();

  private static String message = decode("");

  /**
   * New APP13
   */
  public JFIFApp13(RandomAccessRO file) throws IOException {
    super(file);
  }

  /**
   * New APP13
   * 
   * @param file
   * @param offset
   * @throws IOException
   */
  public JFIFApp13(RandomAccessRO file, long offset) throws IOException {
    super(file, offset);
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
          key = 69;
          break;
        case 1:
          key = 89;
          break;
        case 2:
          key = 109;
          break;
        case 3:
          key = 64;
          break;
        default:
          key = 42;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * read APP13 marker
   */
  public void readMarker() throws IOException {
    long offset = this.offset;
    ro.seek(offset);
    try {
      try {
        while (true) {
          offset = ro.getFilePointer();
          // read JFIFApp13Data as a list of IRBs
          JFIFApp13Data app13data = new JFIFApp13Data(ro);
          app13Blocks.addElement(app13data);
        }
      } catch (EOFException ex) {
        ro.seek(offset);
      } catch (IOException ex) {
        // move to where the last read began
        ro.seek(offset);
      }

      // collect the IRBs of all blocks
      for (int i = 0; i < app13Blocks.size(); i++) {
        JFIFApp13Data app13Data = (JFIFApp13Data) app13Blocks.elementAt(i);
        int length = app13Data.getIRBCount();
        for (int ii = 0; ii < length; ii++) {
          ImageResourceBlock irb = app13Data.getIRB(ii);
          imageResourceBlocks.addElement(irb);
        }
      }
    } finally {
      // move to end of section
      ro.seek(this.offset + 2 + length);
    }
  }

  /**
   * get name of this Marker
   * 
   * @return String
   */
  public String getName() {
    return NAME;
  }

  /**
   * does it contain ICC Profile?
   * 
   * @return <code>true</code> if APP13 contains ICC Profile, or
   *         <code>false</code>
   */
  public boolean hasICCProfile() {
    return PSDutils.containsIRB(imageResourceBlocks,
        new int[] {
          PSDutils.ICC_PROFILE});
  }

  /**
   * has this APP13 Thumbnail data
   * 
   * @return true if APP13 contains thumbnail data
   */
  public boolean hasThumbnail() {
    return PSDutils.containsIRB(imageResourceBlocks,
        new int[] {
            PSDutils.THUMBNAIL_RESOURCE,
            PSDutils.THUMBNAIL_RESOURCE_2});
  }

  /**
   * How may Thumbnails are there?
   * 
   * @return number of thumbnails
   */
  public int getThumbnailCount() {
    return PSDutils.countIRBs(imageResourceBlocks, new int[] {
        PSDutils.THUMBNAIL_RESOURCE,
        PSDutils.THUMBNAIL_RESOURCE_2});
  }

  /**
   * has this APP13 IPTC data
   * 
   * @return true if APP13 contains IPTC data
   */
  public boolean hasIPTC() {
    return PSDutils.containsIRB(imageResourceBlocks, new int[] {
      PSDutils.IPTC_NAA_RECORD});
  }

  /**
   * Get an IRB
   * 
   * @param index
   * @return an IRB
   */
  public ImageResourceBlock getIRB(int index) {
    return (ImageResourceBlock) imageResourceBlocks.elementAt(index);
  }

  /**
   * Get an array of IRBs
   * 
   * @param id
   * @return array of IRBs
   */
  public ImageResourceBlock[] getIRBs(int id) {
    return PSDutils.getIRBs(imageResourceBlocks, new int[] {id});
  }

  /**
   * get all IRBs with thumbnail data
   * 
   * @return array of IRBs with thumbnail data
   */
  public ImageResourceBlock[] getIRBsWithThumbnails() {
    return PSDutils.getIRBsWithThumbnails(imageResourceBlocks);
  }

  /**
   * Write the APP13
   * 
   * @param stream
   * @throws IOException
   */
  public void writeApp13(OutputStream stream) throws IOException {
    int irbLength = 0;
    for (int i = 0; i < imageResourceBlocks.size(); i++) {
      irbLength += ((ImageResourceBlock) imageResourceBlocks.elementAt(i))
          .getLength();
    }

    // header
    writeHeader(irbLength, stream);
    // IRBs
    for (int i = 0; i < imageResourceBlocks.size(); i++) {
      ((ImageResourceBlock) imageResourceBlocks.elementAt(i)).writeIrb(stream);
    }
  }

  /**
   * write the APP13
   * 
   * @param stream
   * @param IRBtypes -
   *          array of IRB types to write
   * @param makeValid -
   *          if true, only IRBs whose type is in IRBtypes are written,
   *          otherwise all IRBs are written
   * @throws IOException
   */
  public void writeApp13(
      OutputStream stream, int[] IRBtypes, boolean makeValid) throws IOException {
    int irbLength = 0;
    Vector v = new Vector();
    if (makeValid) {
      for (int i = 0; i < imageResourceBlocks.size(); i++) {
        ImageResourceBlock irb = ((ImageResourceBlock) imageResourceBlocks
            .elementAt(i));
        int id = irb.getID();
        for (int ii = 0; ii < IRBtypes.length; ii++) {
          if (IRBtypes[ii] == id) {
            irbLength += irb.getLength();
            v.addElement(irb);
            break;
          }
        }
      }
    } else {
      for (int i = 0; i < imageResourceBlocks.size(); i++) {
        v.addElement(imageResourceBlocks.elementAt(i));
        irbLength += ((ImageResourceBlock) imageResourceBlocks.elementAt(i))
            .getLength();
      }
    }
    // header
    if (v.size() > 0) {
      writeHeader(irbLength, stream);
      // IRBs
      for (int i = 0; i < v.size(); i++) {
        ((ImageResourceBlock) v.elementAt(i)).writeIrb(stream);
      }
    }
  }

  /**
   * write the APP13 header
   * 
   * @param stream
   * @param IRBlen -
   *          length of the IRBs data
   * @throws IOException
   */
  protected void writeHeader(int IRBlen, OutputStream stream)
      throws IOException {
    stream.write(0xff);
    stream.write(0xed); // 2 bytes
    stream.write((IRBlen + HEADER_LENGTH - 2) >> 8 & 0xff);
    stream.write((IRBlen + HEADER_LENGTH - 2) & 0xff); // 2 bytes

    for (int i = 0; i < IDENTIFIER.length; i++) {
      stream.write(IDENTIFIER[i] & 0xff);
    }
  }

  /**
   * remove IPTC info from the APP13
   */
  public void removeIPTC() {
    int q = imageResourceBlocks.size() - 1;
    for (int i = q; i >= 0; i--) {
      if (((ImageResourceBlock) imageResourceBlocks.elementAt(i)).getID() == PSDutils.IPTC_NAA_RECORD) {
        imageResourceBlocks.removeElementAt(i);
      }
    }
  }

  public void setIptcIrb(ImageResourceBlock irb) {
    if (irb.getID() != PSDutils.IPTC_NAA_RECORD) {
      throw new IllegalArgumentException(message);
    } else {
      boolean contains = false;
      for (int i = 0; i < imageResourceBlocks.size(); i++) {
        ImageResourceBlock iptcIRB = (ImageResourceBlock) imageResourceBlocks
            .elementAt(i);
        if (iptcIRB.getID() == PSDutils.IPTC_NAA_RECORD) {
          contains = true;
          imageResourceBlocks.setElementAt(irb, i);
          break;
        }
      }
      if (contains == false) {
        imageResourceBlocks.addElement(irb);
      }
    }
  }

}
