/*
 * Adds no behavior of its own. It only offers ExifApp1's ways of construction: from a file, a byte
 * array, or a read-write or read-only random-access source, with or without a start offset. Every
 * argument goes unchanged to the superclass constructor.
 */
package com.cytania.reader.exif;

import com.cytania.reader.jpeg.ExifApp1;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessRO;

import java.io.File;
import java.io.IOException;

public class ExifMetadataReader extends ExifApp1 {

	public ExifMetadataReader(File f) throws IOException {
		super(f);
	}

	public ExifMetadataReader(byte[] idata) throws IOException {
		super(idata);
	}

	public ExifMetadataReader(RandomAccess in) throws IOException {
		super(in);
	}

	public ExifMetadataReader(RandomAccess in, long off) throws IOException {
		super(in, off);
	}

	public ExifMetadataReader(RandomAccessRO in) throws IOException {
		super(in);
	}

	public ExifMetadataReader(RandomAccessRO in, long off) throws IOException {
		super(in, off);
	}

}
