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

			int r1a = c1 - k1;
			r1a = (r1a < 0) ? 0 : r1a;
			int g1a = m1 - k1;
			g1a = (g1a < 0) ? 0 : g1a;
			int b1a = y1 - k1;
			b1a = (b1a < 0) ? 0 : b1a;
			row[i] = 0xFF000000 | (r1a << 16) | (g1a << 8) | b1a;
		}
		return row;
	}
}
