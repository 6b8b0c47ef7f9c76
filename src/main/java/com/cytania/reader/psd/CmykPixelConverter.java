package com.cytania.reader.psd;

/**
 * CMYK conversion
 */
class CmykPixelConverter implements PixelConverter {

	public CmykPixelConverter(int bytesPerPixel) {
		bpp = bytesPerPixel;
	}

	protected int bpp;

	public int[] convert(int[] row, int offset, Object[] input, int dataOffset) {
		byte[] c = (byte[]) input[0];
		byte[] m = (byte[]) input[1];
		byte[] y = (byte[]) input[2];
		byte[] k = (byte[]) input[3];

		for (int i = 0; i < dataOffset; i++) {
			int r = offset + bpp * i;

			// PSD stores CMYK inverted (255 = no ink): C, M and Y as stored are
			// the light left, less the ink of K
			int c1 = c[r] & 0xFF;
			int m1 = m[r] & 0xFF;
			int y1 = y[r] & 0xFF;
			int k1 = 255 - (k[r] & 0xFF);

			int red = c1 - k1;
			red = (red < 0) ? 0 : red;
			int green = m1 - k1;
			green = (green < 0) ? 0 : green;
			int blue = y1 - k1;
			blue = (blue < 0) ? 0 : blue;
			row[i] = 0xFF000000 | (red << 16) | (green << 8) | blue;
		}
		return row;
	}
}
