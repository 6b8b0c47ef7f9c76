/*
 * Reads each Huffman table of a DHT segment until the segment's end offset: class and destination,
 * the 16 code-length counts, then the symbols. It then builds MINCODE, MAXCODE and VALPTR for each
 * length by canonical code assignment.
 */
package com.cytania.reader.jpeg;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

/**
 * DHT marker: Huffman tables with the decoder tables of T.81 F.2.2.3.
 */
public class DHTMarker extends Marker {
	Vector tables = new Vector();

	public DHTMarker(RandomAccessRO ro, long offset) throws IOException {
		super(ro, offset);
		long end = offset + 2 + length;
		while (ro.getFilePointer() < end) {
			int tcth = ro.readUnsignedByte();
			HuffmanTable table = new HuffmanTable((byte) (tcth >> 4), (byte) (tcth & 15));
			int[] bits = new int[17];
			int count = 0;
			for (int l = 1; l <= 16; l++) {
				bits[l] = ro.readUnsignedByte();
				count += bits[l];
			}
			for (int i = 0; i < count; i++) {
				table.HUFFVAL[i] = ro.readUnsignedByte();
			}
			int code = 0;
			int j = 0;
			for (int l = 1; l <= 16; l++) {
				if (bits[l] == 0) {
					table.MAXCODE[l] = -1;
				} else {
					table.VALPTR[l] = j;
					table.MINCODE[l] = code;
					j += bits[l];
					code += bits[l];
					table.MAXCODE[l] = code - 1;
				}
				// The next length's codes start at double the next free code: bits[1]=1 and
				// bits[2]=2 give code 0, then 10 and 11.
				code <<= 1;
			}
			// ends the search for codes longer than 16 bits
			table.MAXCODE[17] = Integer.MAX_VALUE;
			table.tableLength = 17 + count;
			tables.addElement(table);
		}
	}
}
