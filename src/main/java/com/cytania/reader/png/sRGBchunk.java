package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * sRGB chunk: rendering intent of the sRGB colour space.
 */
public class sRGBchunk extends AbstractChunk {

	public sRGBchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}
}
