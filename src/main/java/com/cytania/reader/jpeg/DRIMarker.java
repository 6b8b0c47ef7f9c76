package com.cytania.reader.jpeg;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * DRI marker: the restart interval in MCUs.
 */
public class DRIMarker extends Marker {
	int interval;

	public DRIMarker(RandomAccessRO ro, long offset) throws IOException {
		super(ro, offset);
		interval = ro.readUnsignedShort();
	}
}
