/*
 * Holds an MNG BACK chunk without parsing its fields; the constructor passes type, source, file
 * position and length to AbstractChunk.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * BACK chunk: background colour.
 */
public class BACKchunk extends AbstractChunk {

	public BACKchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}
}
