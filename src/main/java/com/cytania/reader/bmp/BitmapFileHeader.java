package com.cytania.reader.bmp;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * The 14-byte BITMAPFILEHEADER: "BM", file size, offset of the pixel data.
 */
class BitmapFileHeader {
	int bitsOffset;

	BitmapFileHeader(RandomAccessRO in) throws IOException {
		in.readUnsignedShort(); // "BM"
		in.readInt(); // file size
		in.readInt(); // reserved
		bitsOffset = in.readInt();
	}

	int getOffset2Bits() {
		return bitsOffset;
	}
}
