/*
 * Parses one image resource block from a stream and keeps its header, padded name, size bytes and
 * data as separate arrays. The block can be re-emitted byte for byte into a buffer or an
 * OutputStream. If the source is writable, its data can also be written back in place. The block
 * layout is a 6-byte header (4 signature bytes and a 2-byte big-endian ID), a name whose length
 * byte plus text spans an even number of bytes, a 4-byte big-endian data size, the data, and one
 * zero pad byte when the size is odd.
 */
package com.cytania.reader.psd;

import com.cytania.reader.jfif.JFIFConstants;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;
import com.cytania.uio.io.IOutils;

import java.io.IOException;
import java.io.OutputStream;

public class ImageResourceBlock implements JFIFConstants {
  /**
   * The four signature bytes that is8BIM checks, plus the two ID bytes that getID reads.
   */
  protected static final int HEADER_LENGTH = 6;

  protected static final int SIZE_LENGTH = 4;

  protected static final int TYPE_0 = 0;

  protected static final int TYPE_1 = 1;

  protected static final int TYPE_2 = 2;

  protected static final int TYPE_3 = 3;

  protected static final int IDENT_0 = 4;

  protected static final int IDENT_1 = 5;

  protected static final int NAME_0 = 6;

  protected int dataSize;
  protected int nameLength;

  protected byte[] header;
  protected byte[] name;
  protected byte[] size;
  protected byte[] data;
  long dataOffset;

  long startOffset;

  RandomAccessRO source;

  /**
   * Exception messages: index 0 is used by writeData and index 1 by the constructor.
   */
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
          key = 67;
          break;
        case 1 :
          key = 27;
          break;
        case 2 :
          key = 113;
          break;
        case 3 :
          key = 27;
          break;
        default :
          key = 65;
          break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      plain[n] = new String(chars).intern();
    }
    strings = plain;
  }

  public ImageResourceBlock(RandomAccessRO in) throws IOException {
    source = in;
    startOffset = in.getFilePointer();
    header = new byte[HEADER_LENGTH];
    in.readFully(header);
    if (!is8BIM()) {
      // Restores the caller's position before failing, so another parser can retry from the same
      // offset.
      in.seek(startOffset);
      throw new IOException(strings[1]);
    }
    nameLength = in.read();
    // A zero length byte is followed by one pad byte, which is skipped. The name array stays 2
    // zero bytes. Otherwise an even length is raised by one so that the length byte and the text
    // span an even count: a stored length of 4 reads 5 bytes into a 6-byte array.
    if (nameLength == 0) {
      name = new byte[2];
      in.read();
      nameLength = 2;
    } else {
      if ((nameLength & 1) == 0)
        nameLength++;
      name = new byte[nameLength + 1];
      name[0] = (byte) (nameLength & 255);
      in.readFully(name, 1, name.length - 1);
    }
    size = new byte[SIZE_LENGTH];
    in.read(size, 0, SIZE_LENGTH);
    // Assembles the size big-endian from the four bytes; a top byte of 128 or more yields a
    // negative value, which the next check rejects.
    dataSize = (unsignedByteAt(size, 0) << 24) + (unsignedByteAt(size, 1) << 16) + (unsignedByteAt(size, 2) << 8)
        + (unsignedByteAt(size, 3) << 0);
    if (dataSize < 0 || dataSize > in.length() - in.getFilePointer()) {
      throw new IOException("Invalid data size: " + dataSize);
    }
    data = new byte[dataSize];

    // Remembered so that writeData can overwrite exactly these bytes later.
    dataOffset = in.getFilePointer();
    in.readFully(data);
    // Consumes the pad byte after odd-sized data, so the stream ends at the next block.
    if ((dataSize % 2) != 0)
      in.read();
  }

  public boolean is8BIM() {
    // Compares the first four header bytes, read big-endian, with a fixed signature constant.
    return (bigEndianIntAt(header, 0) == 943868237);
  }

  /**
   * returns ImageResourceBlock name length
   * 
   * @return ImageResourceBlock name length
   */
  public int getNameLength() {
    // Counts the whole name array: the length byte, the text and any pad byte.
    return name.length;
  }

  public String getName() {
    // Skips the length byte and decodes the rest, pad included, with the platform default charset.
    return new String(name, 1, name.length - 1);
  }

  /**
   * returns ResourceId
   * 
   * @return ResourceId
   */
  public int getID() {
    // Bytes 4 and 5 of the header form the resource ID, high byte first.
    return (unsignedByteAt(header, 4) << 8) + (unsignedByteAt(header, 5) << 0);
  }

  /**
   * Returns data length
   * 
   * @return data length
   */
  public int getDataSize() {
    return dataSize;
  }
  
  /**
   * Returns data 
   * 
   * @return data
   */
  public byte[] getData(){
    // Returns the block's own array, so changes to it are what writeData and the getIrb and
    // writeIrb methods emit.
    return data;
  }
  
  public void writeData() throws IOException{
    // Only a writable source can take the data back. The bytes go to the recorded offset with
    // their current length, and nothing else in the file changes.
    if(source instanceof RandomAccess){
      RandomAccess out = (RandomAccess) source;
      out.seek(dataOffset);
      out.write(data);
    }
    else 
      throw new IOException(strings[0]);
  }
  private static int unsignedByteAt(byte[] buf, int index) {
    return buf[index] & 255;
  }

  private static int bigEndianIntAt(byte[] buf, int index) {
    return ((buf[index] & 255) << 24) + ((buf[index + 1] & 255) << 16) + ((buf[index + 2] & 255) << 8)
        + ((buf[index + 3] & 255) << 0);
  }


  public int getLength() {
    // The total matches what getIrb and writeIrb produce, including the pad byte for odd data
    // sizes.
    int len = header.length + name.length + size.length + data.length;
    if ((dataSize % 2) != 0)
      len++;
    return len;
  }

  /**
   * Copies the parts in file order into buf starting at offset; buf needs at least getLength()
   * bytes from there.
   */
  public byte[] getIrb(byte[] buf, int offset) {
    System.arraycopy(header, 0, buf, offset, header.length);
    System.arraycopy(name, 0, buf, offset + header.length, name.length);
    System.arraycopy(size, 0, buf, offset + header.length + name.length, size.length);
    System.arraycopy(data, 0, buf, offset + header.length + name.length + size.length, data.length);
    if ((dataSize % 2) != 0)
      buf[offset + getLength() - 1] = 0;
    return buf;
  }

  public byte[] getIrb() {
    return getIrb(new byte[getLength()], 0);
  }

  /**
   * Emits the same bytes as getIrb, in the same order.
   */
  public void writeIrb(OutputStream out) throws IOException {
    out.write(header);
    out.write(name);
    out.write(size);
    out.write(data);
    if ((dataSize % 2) != 0)
      out.write(0);
  }

  protected void debug(byte[] data) {
    // Prints the bytes two at a time as hex, with a space after each pair.
    for (int i = 0; i < data.length; i++) {
      IOutils.printHexByte(data[i]);
      IOutils.printHexByte(data[++i]);
      Sys.out.print(" ");
    }
  }
}
