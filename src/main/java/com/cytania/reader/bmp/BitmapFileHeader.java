package com.cytania.reader.bmp;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * The 14-byte BITMAPFILEHEADER: "BM", file size, offset of the pixel data.
 */
class BitmapFileHeader {
	int type, size, bitsOffset;

	BitmapFileHeader(RandomAccessRO in) throws IOException {
		type = in.readUnsignedShort();
		size = in.readInt();
		in.readInt(); // reserved
		bitsOffset = in.readInt();
	}

	int getOffset2Bits() {
		return bitsOffset;
	}
}
