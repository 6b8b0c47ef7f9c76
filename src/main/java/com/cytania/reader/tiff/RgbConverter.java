/*
 * Turns packed three-byte RGB samples into opaque ARGB ints, choosing a reading method from the
 * byte order given to the constructor. Only int output is supported; asking for byte output throws
 * InternalError.
 */
package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;

/**
 * Converts 24 bit RGB samples to opaque ARGB pixels
 */
class RgbConverter implements PixelConverter {
    /**
     * Byte stride between consecutive pixels in the source; only the first three bytes of each
     * pixel are read.
     */
    protected int bpp;

    protected int byteOrder;

    public RgbConverter(int bpp, int byteOrder) {
        this.bpp = bpp;
        this.byteOrder = byteOrder;
    }

    public int[] convert(int[] dst, int srcOffset, byte[] pixels,
                         int count) {
        // A byte order that is neither little nor big endian throws a RuntimeException.
        if (byteOrder == RandomAccessRO.LITTLE_ENDIAN) {
            for (int index = 0; index < count; index++) {
                dst[index] = 0xff000000
                    | readInt49(pixels, srcOffset + (index * bpp));
            }
        } else if (byteOrder == RandomAccessRO.BIG_ENDIAN) {
            for (int index = 0; index < count; index++) {
                dst[index] = 0xff000000
                    | readInt4D(pixels, srcOffset + (index * bpp));
            }
        } else
            throw new RuntimeException(strings);
        return dst;
    }

    public byte[] convert(byte[] dst, int srcOffset, byte[] pixels,
                          int count) {
        throw new InternalError();
    }

    /**
     * Combines three bytes with the first as the high byte, so 0x12 0x34 0x56 gives 0x123456; the
     * caller then ORs in 0xff000000 for full alpha.
     */
    protected int readInt49(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 16)
            + ((bytes[offset + 1] & 0xff) << 8)
            + (bytes[offset + 2] & 0xff);
    }

    protected int readInt4D(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xff) << 16)
            + ((bytes[offset + 1] & 0xff) << 8)
            + (bytes[offset + 2] & 0xff);
    }
    private static String strings;
    static {
        char[] value = "".toCharArray();
        for (int idx = 0, len = value.length; idx < len; idx++) {
            value[idx] ^= switch (idx % 5) {
                case 0: yield (char) 24;
                case 1: yield (char) 10;
                case 2: yield (char) 106;
                case 3: yield (char) 69;
                default: yield (char) 68;
            };
        }
        strings = new String(value).intern();
    }
}
