package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * zTXt chunk: a keyword and compressed text.
 */
public class zTXtchunk extends AbstractChunk {

	public zTXtchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}
}
