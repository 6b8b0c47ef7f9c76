package com.cytania.reader.jng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * JHDR chunk: the header of a JNG image. bitDepth, filterMethod and
 * interlaceMethod describe the alpha plane, which JngReader decodes as a grey
 * PNG image.
 */
public class JHDRchunk extends AbstractChunk {
	int width, height, colorType, bitDepth, alphaCompression,
			filterMethod, interlaceMethod;

	public JHDRchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
		fillData();
		width = (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
		height = (data[4] & 0xFF) << 24 | (data[5] & 0xFF) << 16 | (data[6] & 0xFF) << 8 | (data[7] & 0xFF);
		colorType = data[8] & 0xFF;
		bitDepth = data[12] & 0xFF;
		alphaCompression = data[13] & 0xFF;
		filterMethod = data[14] & 0xFF;
		interlaceMethod = data[15] & 0xFF;
	}
}
