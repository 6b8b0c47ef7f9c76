/*
 * Expands one gray sample per pixel into opaque ARGB by copying it into red, green and blue; bpp
 * sets the stride, so at 16-bit depth only the first byte of each sample is read.
 */
package com.cytania.reader.psd;

class GrayscalePixelConverter implements PixelConverter {

	public GrayscalePixelConverter(int bytesPerPixel) {
		bpp = bytesPerPixel;
	}

	protected int bpp;

	public int[] convert(int[] row, int offset, Object[] input, int dataOffset) {
		byte[] gray = (byte[]) input[0];
		for (int i = 0; i < dataOffset; i++) {
			int g = gray[offset + bpp * i] & 0xFF;
			// For example g = 0x80 gives 0xFF808080.
			row[i] = 0xFF000000 | (g << 16) | (g << 8) | g;
		}
		return row;
	}
}
