/*
 * Represents the payload-free SOI marker; the constructor resets the inherited length to zero
 * after the superclass constructor runs.
 */
package com.cytania.reader.jpeg;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Class representing Jpeg SOI marker.
 */
public class SOIMarker extends Marker {

	public SOIMarker(RandomAccessRO ro, long offset) throws IOException {
		super(ro, offset);
		length = 0;
	}
}
