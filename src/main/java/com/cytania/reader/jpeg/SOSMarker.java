package com.cytania.reader.jpeg;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * SOS marker: the components of a scan with their Huffman table selectors.
 */
public class SOSMarker extends Marker {
	int[] dcTableSelectors;
	int[] acTableSelectors;

	public SOSMarker(RandomAccessRO ro, long offset) throws IOException {
		super(ro, offset);
		int n = ro.readUnsignedByte();
		dcTableSelectors = new int[n];
		acTableSelectors = new int[n];
		for (int i = 0; i < n; i++) {
			ro.readUnsignedByte(); // component id
			int tdta = ro.readUnsignedByte();
			dcTableSelectors[i] = tdta >> 4;
			acTableSelectors[i] = tdta & 15;
		}
	}
}
