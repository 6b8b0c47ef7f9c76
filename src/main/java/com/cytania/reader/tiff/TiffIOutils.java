/*
 * Reads TIFF header integers and directory field values in either byte order, in variants for
 * InputStream, RandomAccessFile and RandomAccessRO sources. The order-parameter readers pick an
 * IOutils primitive from a RandomAccessRO order constant, while the other readers fix the order by
 * suffix: 49 for little-endian, 4D for big-endian. The bulk readers call checkCount first, which
 * uses checkType and getFieldLength to compare the needed bytes with the bytes left, and then fill
 * an array shaped by the field type. Error text is built from the messages array, which the static
 * initializer fills once through decode.
 */
package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.IOutils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class TiffIOutils implements TiffConstants {

  /**
   * Any order other than the two RandomAccessRO constants falls out of the switch into the
   * IllegalArgumentException, whose message is just the order value.
   */
  public static int readShort(InputStream in, int order) throws IOException {
    switch (order) {
      case RandomAccessRO.LITTLE_ENDIAN: // "II", little endian
        return IOutils.readShort49(in);
      case RandomAccessRO.BIG_ENDIAN: // "MM", big endian
        return IOutils.readShort4D(in);
    }
    throw new IllegalArgumentException(String.valueOf(order));
  }

  public static int readShort(RandomAccessFile in, int order) throws IOException {
    switch (order) {
      case RandomAccessRO.LITTLE_ENDIAN: // "II", little endian
        return IOutils.readShort49(in);
      case RandomAccessRO.BIG_ENDIAN: // "MM", big endian
        return IOutils.readShort4D(in);
    }
    throw new IllegalArgumentException(String.valueOf(order));
  }

  public static int readShort(RandomAccessRO in, int order) throws IOException {
    switch (order) {
      case RandomAccessRO.LITTLE_ENDIAN: // "II", little endian
        return IOutils.readShort49(in);
      case RandomAccessRO.BIG_ENDIAN: // "MM", big endian
        return IOutils.readShort4D(in);
    }
    throw new IllegalArgumentException(String.valueOf(order));
  }

  /**
   * Same dispatch as readShort but for 32-bit values; the other two overloads differ only in the
   * source type.
   */
  public static int readInt(InputStream in, int order) throws IOException {
    switch (order) {
      case RandomAccessRO.LITTLE_ENDIAN: // "II", little endian
        return IOutils.readInt49(in);
      case RandomAccessRO.BIG_ENDIAN: // "MM", big endian
        return IOutils.readInt4D(in);
    }
    throw new IllegalArgumentException(String.valueOf(order));
  }

  public static int readInt(RandomAccessFile in, int order) throws IOException {
    switch (order) {
      case RandomAccessRO.LITTLE_ENDIAN: // "II", little endian
        return IOutils.readInt49(in);
      case RandomAccessRO.BIG_ENDIAN: // "MM", big endian
        return IOutils.readInt4D(in);
    }
    throw new IllegalArgumentException(String.valueOf(order));
  }

  public static int readInt(RandomAccessRO in, int order) throws IOException {
    switch (order) {
      case RandomAccessRO.LITTLE_ENDIAN: // "II", little endian
        return IOutils.readInt49(in);
      case RandomAccessRO.BIG_ENDIAN: // "MM", big endian
        return IOutils.readInt4D(in);
    }
    throw new IllegalArgumentException(String.valueOf(order));
  }

  /**
   * Bytes per value for a field type, used by checkCount to size a field; type 0 and unknown codes
   * fall to the default of 1, so the product is never zero for a positive count. Example: a
   * RATIONAL with count 3 needs 3 * 8 = 24 bytes.
   */
  public static int getFieldLength(int type) {
    switch (type) {
      case 1:  // BYTE
      case 2:  // ASCII
      case 6:  // SBYTE
      case 7:  // UNDEFINED
        return 1;
      case 3:  // SHORT
      case 8:  // SSHORT
        return 2;
      case 4:  // LONG
      case 9:  // SLONG
      case 11: // FLOAT
        return 4;
      case 5:  // RATIONAL
      case 10: // SRATIONAL
      case 12: // DOUBLE
        return 8;
      default:
        return 1;
    }
  }

  /**
   * Reads count little-endian values starting at the file pointer and returns byte[] for byte
   * types, a String for ASCII, int[] for the short, long and rational families, float[] for FLOAT
   * and double[] for DOUBLE. The pointer ends after the last value read.
   */
  public static Object readValues49(RandomAccessFile in, int type, int count) throws IOException {
    checkCount(in.length() - in.getFilePointer(), type, count);
    switch (type) {
      case 0:
      case 1:
      case 6:
      case 7: {
        // Type 0 is grouped with the byte types, so it is returned as raw bytes.
        byte[] b = new byte[count];
        in.readFully(b);
        return b;
      }
      case 2: {
        byte[] b = new byte[count];
        in.readFully(b);
        // Every byte, including any NUL terminator, stays in the String, which is built with the
        // platform default charset.
        return new String(b);
      }
      case 3:
      case 8: {
        int[] b = new int[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = IOutils.readShort49(in);
        }
        return b;
      }
      case 4:
      case 9: {
        int[] b = new int[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = IOutils.readInt49(in);
        }
        return b;
      }
      case 5:
      case 10: {
        // Each rational is two 32-bit ints in file order, so the array has 2 * count entries and
        // value k sits at indexes 2k and 2k+1.
        int[] b = new int[count * 2];
        for (int i = 0; i < b.length; i++) {
          b[i] = IOutils.readInt49(in);
        }
        return b;
      }
      case 11: {
        float[] b = new float[count];
        for (int i = 0; i < b.length; i++) {
          // The raw 32-bit pattern is reinterpreted as a float, not converted numerically; the
          // DOUBLE branch does the same with 64 bits.
          b[i] = Float.intBitsToFloat(IOutils.readInt49(in));
        }
        return b;
      }
      case 12: {
        double[] b = new double[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = Double.longBitsToDouble(IOutils.readLong49(in));
        }
        return b;
      }
      default:
        // Reached only for a type outside 0..12, since checkCount returns early for such types
        // instead of throwing.
        throw new IllegalArgumentException(Integer.toHexString(type) + messages[0] + Long.toHexString(in.getFilePointer()));
    }
  }

  /**
   * Same behaviour as the RandomAccessFile variant above, over a RandomAccessRO source.
   */
  public static Object readValues49(RandomAccessRO in, int type, int count) throws IOException {
    checkCount(in.length() - in.getFilePointer(), type, count);
    switch (type) {
      case 0:
      case 1:
      case 6:
      case 7: {
        byte[] b = new byte[count];
        in.readFully(b);
        return b;
      }
      case 2: {
        byte[] b = new byte[count];
        in.readFully(b);
        return new String(b);
      }
      case 3:
      case 8: {
        int[] b = new int[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = IOutils.readShort49(in);
        }
        return b;
      }
      case 4:
      case 9: {
        int[] b = new int[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = IOutils.readInt49(in);
        }
        return b;
      }
      case 5:
      case 10: {
        int[] b = new int[count * 2];
        for (int i = 0; i < b.length; i++) {
          b[i] = IOutils.readInt49(in);
        }
        return b;
      }
      case 11: {
        float[] b = new float[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = Float.intBitsToFloat(IOutils.readInt49(in));
        }
        return b;
      }
      case 12: {
        double[] b = new double[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = Double.longBitsToDouble(IOutils.readLong49(in));
        }
        return b;
      }
      default:
        throw new IllegalArgumentException(Integer.toHexString(type) + messages[0] + Long.toHexString(in.getFilePointer()));
    }
  }

  /**
   * Reads one big-endian value held in a 4-byte value slot and returns it as int. Byte types keep
   * the first byte as 0..255 and read past the other three, short types read past two bytes, so
   * the position ends after the full slot.
   */
  public static int readIntValue4D(RandomAccessFile in, int type) throws IOException {
    switch (type) {
      case 0:
      case 1:
      case 2:
      case 6:
      case 7: {
        int res = in.read() & 0xFF;
        in.read();
        in.read();
        in.read();
        return res;
      }
      case 3:
      case 8: {
        int res = IOutils.readShort4D(in);
        in.read();
        in.read();
        return res;
      }
      case 4:
      case 9:
        return IOutils.readInt4D(in);
      case 5:
        // Java evaluates the left operand first, so the numerator is read before the denominator;
        // the float quotient is truncated toward zero, e.g. 7 / 2 gives 3.5f and returns 3. A zero
        // denominator yields Infinity or NaN, which the cast turns into Integer.MAX_VALUE,
        // Integer.MIN_VALUE or 0.
        return (int) ((float) IOutils.readInt4D(in) / (float) IOutils.readInt4D(in));
      default:
        throw new IllegalArgumentException(messages[1] + Integer.toHexString(type) + messages[0] + Long.toHexString(in.getFilePointer()));
    }
  }

  /**
   * Same as the RandomAccessFile variant above, over a RandomAccessRO source.
   */
  public static int readIntValue4D(RandomAccessRO in, int type) throws IOException {
    switch (type) {
      case 0:
      case 1:
      case 2:
      case 6:
      case 7: {
        int res = in.read() & 0xFF;
        in.read();
        in.read();
        in.read();
        return res;
      }
      case 3:
      case 8: {
        int res = IOutils.readShort4D(in);
        in.read();
        in.read();
        return res;
      }
      case 4:
      case 9:
        return IOutils.readInt4D(in);
      case 5:
        return (int) ((float) IOutils.readInt4D(in) / (float) IOutils.readInt4D(in));
      default:
        throw new IllegalArgumentException(messages[1] + Integer.toHexString(type) + messages[0] + Long.toHexString(in.getFilePointer()));
    }
  }

  /**
   * Little-endian variant of readIntValue4D with the same slot handling; here type 10 joins type 5
   * in the truncated-quotient branch.
   */
  public static int readIntValue49(RandomAccessFile in, int type) throws IOException {
    switch (type) {
      case 0:
      case 1:
      case 2:
      case 6:
      case 7: {
        int res = in.read() & 0xFF;
        in.read();
        in.read();
        in.read();
        return res;
      }
      case 3:
      case 8: {
        int res = IOutils.readShort49(in);
        in.read();
        in.read();
        return res;
      }
      case 4:
      case 9:
        return IOutils.readInt49(in);
      case 5:
      case 10:
        return (int) ((float) IOutils.readInt49(in) / (float) IOutils.readInt49(in));
      default:
        throw new IllegalArgumentException(messages[1] + Integer.toHexString(type) + messages[0] + Long.toHexString(in.getFilePointer()));
    }
  }

  public static int readIntValue49(RandomAccessRO in, int type) throws IOException {
    switch (type) {
      case 0:
      case 1:
      case 2:
      case 6:
      case 7: {
        int res = in.read() & 0xFF;
        in.read();
        in.read();
        in.read();
        return res;
      }
      case 3:
      case 8: {
        int res = IOutils.readShort49(in);
        in.read();
        in.read();
        return res;
      }
      case 4:
      case 9:
        return IOutils.readInt49(in);
      case 5:
      case 10:
        return (int) ((float) IOutils.readInt49(in) / (float) IOutils.readInt49(in));
      default:
        throw new IllegalArgumentException(messages[1] + Integer.toHexString(type) + messages[0] + Long.toHexString(in.getFilePointer()));
    }
  }

  /**
   * Big-endian variant of readValues49, returning the same array shape for each type.
   */
  public static Object readValues4D(RandomAccessFile in, int type, int count) throws IOException {
    checkCount(in.length() - in.getFilePointer(), type, count);
    switch (type) {
      case 0:
      case 1:
      case 6:
      case 7: {
        byte[] b = new byte[count];
        in.readFully(b);
        return b;
      }
      case 2: {
        byte[] b = new byte[count];
        in.readFully(b);
        return new String(b);
      }
      case 3:
      case 8: {
        int[] b = new int[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = IOutils.readShort4D(in);
        }
        return b;
      }
      case 4:
      case 9: {
        int[] b = new int[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = IOutils.readInt4D(in);
        }
        return b;
      }
      case 5:
      case 10: {
        int[] b = new int[count * 2];
        for (int i = 0; i < b.length; i++) {
          b[i] = IOutils.readInt4D(in);
        }
        return b;
      }
      case 11: {
        float[] b = new float[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = Float.intBitsToFloat(IOutils.readInt4D(in));
        }
        return b;
      }
      case 12: {
        double[] b = new double[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = Double.longBitsToDouble(IOutils.readLong4D(in));
        }
        return b;
      }
      default:
        throw new IllegalArgumentException(messages[1] + Integer.toHexString(type) + messages[0] + Long.toHexString(in.getFilePointer()));
    }
  }

  /**
   * Same as the RandomAccessFile variant above, over a RandomAccessRO source.
   */
  public static Object readValues4D(RandomAccessRO in, int type, int count) throws IOException {
    checkCount(in.length() - in.getFilePointer(), type, count);
    switch (type) {
      case 0:
      case 1:
      case 6:
      case 7: {
        byte[] b = new byte[count];
        in.readFully(b);
        return b;
      }
      case 2: {
        byte[] b = new byte[count];
        in.readFully(b);
        return new String(b);
      }
      case 3:
      case 8: {
        int[] b = new int[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = IOutils.readShort4D(in);
        }
        return b;
      }
      case 4:
      case 9: {
        int[] b = new int[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = IOutils.readInt4D(in);
        }
        return b;
      }
      case 5:
      case 10: {
        int[] b = new int[count * 2];
        for (int i = 0; i < b.length; i++) {
          b[i] = IOutils.readInt4D(in);
        }
        return b;
      }
      case 11: {
        float[] b = new float[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = Float.intBitsToFloat(IOutils.readInt4D(in));
        }
        return b;
      }
      case 12: {
        double[] b = new double[count];
        for (int i = 0; i < b.length; i++) {
          b[i] = Double.longBitsToDouble(IOutils.readLong4D(in));
        }
        return b;
      }
      default:
        throw new IllegalArgumentException(messages[1] + Integer.toHexString(type) + messages[0] + Long.toHexString(in.getFilePointer()));
    }
  }

  /**
   * Throws EOFException before any array is allocated or byte read when count is negative or the
   * field needs more bytes than remain. Example: 3 SHORTs need 6 bytes, so with 5 bytes left it
   * throws.
   */
  private static void checkCount(long available, int type, int count) throws IOException {
    // Unknown types skip the size check and are rejected afterwards by the caller's default
    // branch.
    if (!checkType(type)) {
      return;
    }
    // The product is formed in long so it cannot wrap: count 0x40000000 of DOUBLE is 2^33 bytes,
    // which would overflow an int.
    long size = (long) count * getFieldLength(type);
    if (count < 0 || size > available) {
      throw new EOFException("count " + count + " exceeds available data");
    }
  }

  /**
   * Accepts exactly the codes 0 through 12; 0 has no name here but the readers treat it as a byte
   * type.
   */
  public static boolean checkType(int type) {
    switch (type) {
      case 0:
      case 1:  // BYTE
      case 2:  // ASCII
      case 3:  // SHORT
      case 4:  // LONG
      case 5:  // RATIONAL
      case 6:  // SBYTE
      case 7:  // UNDEFINED
      case 8:  // SSHORT
      case 9:  // SLONG
      case 10: // SRATIONAL
      case 11: // FLOAT
      case 12: // DOUBLE
        return true;
    }
    return false;
  }

  /**
   * Index 1 starts each exception message and index 0 sits between the hex type and the hex file
   * position.
   */
  private static String[] messages;

  static {
    // Runs once at class load, so messages is set before any reader can build an error message.
    String[] body = new String[2];
    body[0] = decode("");
    body[1] = decode("");
    messages = body;
  }

  /** XOR-decodes an embedded message. */
  private static String decode(String encoded) {
    char[] buffer = encoded.toCharArray();
    int i = 0;
    while (i < buffer.length) {
      int key;
      // The key cycles through five values by position, so character i uses the key for i % 5;
      // index 7, for example, uses 74.
      switch (i % 5) {
        case 0:
          key = 2;
          break;
        case 1:
          key = 32;
          break;
        case 2:
          key = 74;
          break;
        case 3:
          key = 48;
          break;
        default:
          key = 46;
          break;
      }
      // The keys are all below 128 and XOR undoes itself, so applying decode to its own output
      // gives back the input.
      buffer[i] = (char) (buffer[i] ^ key);
      i++;
    }
    // intern returns the pooled instance for equal text, so equal decoded strings share one
    // object.
    return new String(buffer).intern();
  }
}
