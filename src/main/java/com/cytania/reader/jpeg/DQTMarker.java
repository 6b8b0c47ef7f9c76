/*
 * Reads each quantization table of a DQT segment until its end offset. A zero high nibble in the
 * first byte means 8-bit entries and any other value means 16-bit entries; the low nibble is the
 * destination.
 */
package com.cytania.reader.jpeg;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

/**
 * DQT marker: quantization tables, each kept in file (zigzag) order.
 */
public class DQTMarker extends Marker {
	Vector tables = new Vector();

	public DQTMarker(RandomAccessRO ro, long offset) throws IOException {
		super(ro, offset);
		long end = offset + 2 + length;
		while (ro.getFilePointer() < end) {
			int pq = ro.readUnsignedByte();
			int[] qnt = new int[64];
			for (int i = 0; i < 64; i++) {
				qnt[i] = (pq >> 4) == 0 ? ro.readUnsignedByte() : ro.readUnsignedShort();
			}
			tables.addElement(new QuantizationTable((byte) (pq >> 4), (byte) (pq & 15), qnt));
		}
	}
}
