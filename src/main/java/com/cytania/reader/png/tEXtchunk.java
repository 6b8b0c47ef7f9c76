package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * tEXt chunk: a keyword and Latin-1 text.
 */
public class tEXtchunk extends AbstractChunk {

	public tEXtchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}
}
