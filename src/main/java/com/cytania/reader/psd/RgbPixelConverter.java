package com.cytania.reader.psd;

/**
 * RGB planes to ARGB; of 16-bit samples the high byte is taken.
 */
class RgbPixelConverter implements PixelConverter {
	public RgbPixelConverter(int bytesPerPixel) {
		bpp = bytesPerPixel;
	}

	protected int bpp;

	public int[] convert(int[] row, int offset, Object[] input, int dataOffset) {
		byte[] r = (byte[]) input[0];
		byte[] g = (byte[]) input[1];
		byte[] b = (byte[]) input[2];
		for (int i = 0; i < dataOffset; i++) {
			int k = offset + bpp * i;
			row[i] = 0xFF000000 | (r[k] & 0xFF) << 16 | (g[k] & 0xFF) << 8 | (b[k] & 0xFF);
		}
		return row;
	}
}
