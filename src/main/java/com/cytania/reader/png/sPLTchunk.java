/*
 * Holds a PNG sPLT chunk unparsed; the constructor hands type, source, position and length to
 * AbstractChunk.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * sPLT chunk: suggested palette.
 */
public class sPLTchunk extends AbstractChunk {

	public sPLTchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}
}
