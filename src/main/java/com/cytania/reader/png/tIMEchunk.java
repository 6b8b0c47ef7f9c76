package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * tIME chunk: time of the last change.
 */
public class tIMEchunk extends AbstractChunk {

	public tIMEchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}
}
