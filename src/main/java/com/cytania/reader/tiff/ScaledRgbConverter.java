/*
 * Decodes three 8-bit samples per pixel and scales each linearly from 0..maxValue to 0..255. The
 * two readers decode alike.
 */
package com.cytania.reader.tiff;

class ScaledRgbConverter extends IntPixelConverter {
	int maxValue;
	
	public ScaledRgbConverter(int bpp, int byteOrder, int maxValue) {
		super(bpp, byteOrder);
		this.maxValue = maxValue;
	}
	
	/**
	 * With maxValue at 15, 5 maps to 85 and 20 clamps to 255.
	 */
	int scale(int v) {
		int result = v * 255 / maxValue;
		result = result < 0 ? 0 : result;
		result = result > 255 ? 255 : result;
		return result;
	}

	protected int readInt49(byte[] data, int ptr) {
		int r = scale(data[ptr] & 0xFF) & 0xFF;
		int g = scale(data[ptr + 1] & 0xFF) & 0xFF;
		int b = scale(data[ptr + 2] & 0xFF) & 0xFF;
		return ( r << 16) + (g << 8) + b;
	}

	protected int readInt4D(byte[] data, int ptr) {
		int r = scale(data[ptr] & 0xFF) & 0xFF;
		int g = scale(data[ptr + 1] & 0xFF) & 0xFF;
		int b = scale(data[ptr + 2] & 0xFF) & 0xFF;
		return ( r << 16) + (g << 8) + b;
	}
}
