/*
 * Maps one byte per pixel, read as an unsigned index from 0 to 255, through the palette and forces
 * the alpha byte to opaque.
 */
package com.cytania.reader.psd;

/**
 * Converter for indexed images.
 */
class IndexedPixelConverter implements PixelConverter {

	Palette palette;

	public IndexedPixelConverter(Palette palette) {
		this.palette = palette;
	}

	public int[] convert(int[] row, int offset, Object[] input, int dataOffset) {
		byte[] indices = (byte[]) input[0];
		for (int i = 0; i < dataOffset; i++) {
			int index = indices[offset + i] & 0xff;
			row[i] = 0xFF000000 | palette.lookup(index);
		}
		return row;
	}
}
