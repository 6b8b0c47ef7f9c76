/*
 * Holds a PNG tXMP chunk unparsed; the constructor hands type, source, position and length to
 * AbstractChunk.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * tXMP chunk: XMP metadata.
 */
public class tXMPchunk extends AbstractChunk {

	public tXMPchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}
}
