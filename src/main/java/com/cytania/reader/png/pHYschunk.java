/*
 * Holds a PNG pHYs chunk unparsed. One constructor takes data already read along with its
 * checksum; the other takes a position and length in a source.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * pHYs chunk: physical pixel size.
 */
public class pHYschunk extends AbstractChunk {

	public pHYschunk(int type, byte[] data, long checksum) {
		super(type, data, checksum);
	}

	public pHYschunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}
}
