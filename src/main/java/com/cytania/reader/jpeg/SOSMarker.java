package com.cytania.reader.jpeg;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * SOS marker: the components of a scan with their Huffman table selectors.
 */
public class SOSMarker extends Marker {
	int[] componentIds;
	int[] dcTableSelectors;
	int[] acTableSelectors;
	int spectralStart, spectralEnd, successiveApprox;

	public SOSMarker(RandomAccessRO ro, long offset) throws IOException {
		super(ro, offset);
		int n = ro.readUnsignedByte();
		componentIds = new int[n];
		dcTableSelectors = new int[n];
		acTableSelectors = new int[n];
		for (int i = 0; i < n; i++) {
			componentIds[i] = ro.readUnsignedByte();
			int tdta = ro.readUnsignedByte();
			dcTableSelectors[i] = tdta >> 4;
			acTableSelectors[i] = tdta & 15;
		}
		spectralStart = ro.readUnsignedByte();
		spectralEnd = ro.readUnsignedByte();
		successiveApprox = ro.readUnsignedByte();
	}
}
