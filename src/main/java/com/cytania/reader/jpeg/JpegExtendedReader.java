/*
 * Adds nothing to JpegImageProducer: its only constructor passes the source, subsampling value,
 * metadata reader, region of interest and image listener straight to the superclass constructor.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.jfif.JpegMetadataReader;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * Producer of a JPEG image, as JpegReader.getExtendedReader gives it.
 */
public class JpegExtendedReader extends JpegImageProducer {

	public JpegExtendedReader(RandomAccessRO source, int subsampling, JpegMetadataReader metadataReader,
			Rectangle roi, ActionListener imageListener) throws IOException {
		super(source, subsampling, metadataReader, roi, imageListener);
	}
}
