package com.cytania.reader.jng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * JDAA chunk: JPEG-compressed alpha of a JNG image.
 */
public class JDAAchunk extends AbstractChunk {

	public JDAAchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}
}
