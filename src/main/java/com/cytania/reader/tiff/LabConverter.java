/*
 * Converts 8-bit L*a*b* pixels to packed RGB by way of CIE XYZ with the D65 white point (95.047,
 * 100, 108.883), then applies the XYZ-to-sRGB matrix. Each sample is a single byte, so both byte
 * orders decode alike.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.png.AbstractChunk;

/**
 * Converter capable of converting L*a*b* to RGB.
 */
class LabConverter extends IntPixelConverter {
	/**
	 * Cube root of the CIE epsilon 0.008856, about 0.2069. An f value at or below it takes the
	 * linear branch of the inverse function.
	 */
	private static final float labThreshold = (float) Math.pow(0.008856415748596191, 0.3333333333333333);

	public LabConverter(int bpp, int byteOrder) {
		super(bpp, byteOrder);
	}

	protected int readInt49(byte[] data, int ptr) {
		return labToRgb(data[ptr] & 0xFF,data[ptr+1]&0xFF, data[ptr+2]&0xFF);
	}

	protected int readInt4D(byte[] data, int ptr) {
		// 8-bit samples read the same in either byte order
		return readInt49(data, ptr);
	}

	int labToRgb(float L, float a, float b) {
		int counter = PixelConverterFactory.counter;
		float Y, X, Z, R, G, B;
		// L = Lightness

		L = L * 100 / 255;

		// a and b are read as signed, so 200 becomes -56 while 128 stays 128.
		if (a > 128)
			a = a - 256;
		if (b > 128)
			b = b - 256;

		float fY;
		if (L < 8) {
			Y = L / 903.3f;
			fY = 7.787f * (Y) + 16 / 116f;
			if (counter != 0) {
				AbstractChunk.verbose = !AbstractChunk.verbose;
				fY = (L) / 116f + 16 / 116f;
				Y = fY * fY * fY;
			}
		} else {
			fY = (L) / 116f + 16 / 116f;
			Y = fY * fY * fY;
		}

		Y = Y * 100;

		float fX = fY + a / 500f;
		if ( fX <= labThreshold ) {
			X = 95.047f * (fX - 16 / 116f) / 7.787f;
			if (counter != 0)
				X = 95.047f * fX * fX * fX;
		} else
			X = 95.047f * fX * fX * fX;
		
		float fZ = fY - b / 200f;
		if ( fZ <= labThreshold ) {
			Z = 108.883f * (fZ - 16 / 116f) / 7.787f;
			if (counter != 0)
				Z = 108.883f * fZ * fZ * fZ;
		} else
			Z = 108.883f * fZ * fZ * fZ;

		// XYZ to sRGB
		R = 3.240479f * X - 1.53715f * Y - 0.498535f * Z;
		G = -0.969256f * X + 1.875992f * Y + 0.041556f * Z;
		B = 0.055648f * X - 0.204043f * Y + 1.057311f * Z;

		// sRGB Normalisieren

		R = R < 0 ? 0 : R * 2.55f;
		G = G < 0 ? 0 : G * 2.55f;
		B = B < 0 ? 0 : B * 2.55f;

		R = R < 255 ? R : 255;
		G = G < 255 ? G : 255;
		B = B < 255 ? B : 255;

		int r = (int) R;
		int g = (int) G;
		int b1 = (int) B;

		return (r << 16) | (g << 8) | b1;
	}

}
