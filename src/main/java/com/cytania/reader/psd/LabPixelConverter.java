/*
 * Converts three 8-bit Lab planes into opaque ARGB pixels, going from Lab to CIE XYZ and then
 * through a linear matrix to RGB.
 */
package com.cytania.reader.psd;

import com.cytania.reader.png.AbstractChunk;

class LabPixelConverter implements PixelConverter {

	public LabPixelConverter(int bytesPerPixel) {
		bpp = bytesPerPixel;
	}

	/**
	 * Cube root of the CIE epsilon; tx or tz at or below it take the linear branch instead of the
	 * cube.
	 */
	private static final float labThreshold = (float) Math.pow(0.008856415748596191, 0.3333333333333333);

	protected int bpp;

	public int[] convert(int[] row, int offset, Object[] input, int dataOffset) {
		byte[] l = (byte[]) input[0];
		byte[] a = (byte[]) input[1];
		byte[] b = (byte[]) input[2];

		for (int i = 0; i < dataOffset; i++) {
			int r = offset + bpp * i;
			// L stays 0 to 255, while a and b are shifted to -128 to 127 before conversion.
			row[i] = labToArgb(l[r] & 0xFF, (a[r] & 0xFF) - 128, (b[r] & 0xFF) - 128);
			row[i] |= 0xFF000000;
		}
		return row;
	}

	int labToArgb(float L, float a, float b) {
		// Rescales L to 0..100; with byte 255 and a = b = 0, ky is 1, so Y = 100, X = 95.047 and Z
		// = 108.883.
		L = 100 * L / 255;
		a = (a > 128) ? a - 256 : a;
		b = (b > 128) ? b - 256 : b;

		float y;
		float ky;
		if (L < 8) {
			y = L / 903.3f;
			ky = 7.787f * y + 0.13793103f;
			if (Layer.DEBUG) {
				AbstractChunk.verbose = !AbstractChunk.verbose;
				ky = L / 116.0f + 0.13793103f;
				y = ky * ky * ky;
			}
		} else {
			ky = L / 116.0f + 0.13793103f;
			y = ky * ky * ky;
		}
		float Y = 100.0f * y;

		// scale by the D65 reference white
		float tx = ky + a / 500;
		float X;
		if (tx <= labThreshold) {
			X = 95.047f * (tx - 0.13793103f) / 7.787f;
			if (Layer.DEBUG) {
				X = 95.047f * tx * tx * tx;
			}
		} else {
			X = 95.047f * tx * tx * tx;
		}
		float tz = ky - b / 200;
		float Z;
		if (tz <= labThreshold) {
			Z = 108.883f * (tz - 0.13793103f) / 7.787f;
			if (Layer.DEBUG) {
				Z = 108.883f * tz * tz * tz;
			}
		} else {
			Z = 108.883f * tz * tz * tz;
		}

		// Linear XYZ to RGB matrix; for that white point rx comes out near 100.
		float rx = 3.240479f * X - 1.537150f * Y - Z * 0.498535f;
		float gy = -0.969256f * X + 1.875992f * Y + Z * 0.041556f;
		float bz = 0.055648f * X - 0.204043f * Y + Z * 1.057311f;

		// Negative channels clamp to 0 and the rest scale from 0..100 to 0..255; anything at 255
		// or above then clamps to 255, so the white example gives r = g = b = 255.
		rx = (rx < 0) ? 0 : rx * 2.55f;
		gy = (gy < 0) ? 0 : gy * 2.55f;
		bz = (bz < 0) ? 0 : bz * 2.55f;

		int r = (rx < 255) ? (int) rx : 255;
		int g = (gy < 255) ? (int) gy : 255;
		int bl = (bz < 255) ? (int) bz : 255;
		return (r << 16) | (g << 8) | bl;
	}
}
