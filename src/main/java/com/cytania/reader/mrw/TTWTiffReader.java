/*
 * Adapts TiffReader to the stream cut from a TTW block and keeps a link back to that block; both
 * producer lookups return null and the image count is zero.
 */
package com.cytania.reader.mrw;

import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessRO;

import java.awt.image.ImageProducer;
import java.io.IOException;

class TTWTiffReader extends TiffReader {

	private TTWBlock ttwBlock;

	public TTWTiffReader(TTWBlock ttwBlock, RandomAccessRO source) throws IOException {
		super(source);
		this.ttwBlock = ttwBlock;
	}

	@Override
	public ImageProducer getProducer(int imageNumber) {
		return null;
	}

	@Override
	public ImageProducer getProducer(int imageNumber, int resolution) {
		return null;
	}

	@Override
	public int getImageCount() {
		return 0;
	}
}
