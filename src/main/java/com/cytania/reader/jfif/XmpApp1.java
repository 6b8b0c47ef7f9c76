package com.cytania.reader.jfif;

import com.cytania.reader.jpeg.Marker;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * An APP1 marker that does not hold EXIF data, such as XMP.
 */
public class XmpApp1 extends Marker {

	public XmpApp1(RandomAccessRO ro, long offset) throws IOException {
		super(ro, offset);
	}
}
