/*
 * Turns 1-bit packed rows into opaque ARGB pixels, one bit per pixel with the most significant bit
 * first; a set bit becomes black and a clear bit white.
 */
package com.cytania.reader.psd;

/**
 * PixelConverter for Bitmap images.
 */
class BitmapPixelConverter implements PixelConverter {

	int opaqueBlack = 0xff000000;
	int whiteArgb = 0xffffffff;

	public BitmapPixelConverter() {
	}

	public int[] convert(int[] row, int offset, Object[] input, int dataOffset) {
		byte[] bytes = (byte[]) input[0];
		for (int i = 0; i < row.length; i += 8) {
			int b = bytes[offset + (i / 8)] & 0xFF;
			for (int j = 0; j < 8; j++) {
				if (i + j < row.length) {
					// For byte 0x80, j = 0 tests mask 0x80, so the first pixel is black and the
					// other seven white; the i + j check stops at the row end when the width is
					// not a multiple of 8.
					row[i + j] = ((b & bitMasks[7 - j]) != 0) ? opaqueBlack : whiteArgb;
				}
			}
		}
		return row;
	}

	static int[] bitMasks = { 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80 };
}
