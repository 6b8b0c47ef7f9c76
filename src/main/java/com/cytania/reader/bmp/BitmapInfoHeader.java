package com.cytania.reader.bmp;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * The BITMAPINFOHEADER (40 bytes; the 108 and 124 byte versions begin with
 * it) or the 12-byte OS/2 BITMAPCOREHEADER. size says where the palette
 * starts.
 */
class BitmapInfoHeader {
	int size, width, height, compression, clrUsed;
	short bitCount;

	BitmapInfoHeader(RandomAccessRO in) throws IOException {
		size = in.readInt();
		if (size == 12) {
			width = in.readUnsignedShort();
			height = in.readShort();
			in.readShort(); // planes
			bitCount = in.readShort();
			return;
		}
		width = in.readInt();
		height = in.readInt();
		in.readShort(); // planes
		bitCount = in.readShort();
		compression = in.readInt();
		in.readInt(); // size of the image data
		in.readInt(); // horizontal resolution
		in.readInt(); // vertical resolution
		clrUsed = in.readInt();
	}

	int getWidth() {
		return width;
	}

	/**
	 * The absolute height; a negative one marks a top-down bitmap.
	 */
	int getHeight() {
		return Math.abs(height);
	}

	short getBitCount() {
		return bitCount;
	}

	/**
	 * Bytes in a row of pixels, padded to 4.
	 */
	int getZeilenLaenge() {
		return (width * bitCount + 31) / 32 * 4;
	}
}
