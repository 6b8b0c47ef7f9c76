/*
 * Holds an MNG MOVE chunk without parsing its fields; the constructor passes type, source, file
 * position and length to AbstractChunk.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * MOVE chunk: move objects.
 */
public class MOVEchunk extends AbstractChunk {

	public MOVEchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}
}
