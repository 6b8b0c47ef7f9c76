package com.cytania.reader.jng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * JDAT chunk: JPEG data of a JNG image; the bytes come from getData().
 */
public class JDATchunk extends AbstractChunk {

	public JDATchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}
}
