package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * tRNS chunk: transparency of a colour, grey level or palette entries.
 */
public class tRNSchunk extends AbstractChunk {

	public tRNSchunk(int type, RandomAccessRO source, long filePointer, int dataLength, int colorType, int bitDepth)
			throws IOException {
		super(type, source, filePointer, dataLength);
	}
}
