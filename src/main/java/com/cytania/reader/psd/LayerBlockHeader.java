/*
 * Parses a length-prefixed header block: reads a 4-byte size, prints it and the current position,
 * checks that it fits in the rest of the input, then copies the whole block into memory and reads
 * its fields from that copy. Because the block is read in full, the input ends just past it
 * however many fields are parsed.
 */
package com.cytania.reader.psd;

import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;

import java.io.DataInput;
import java.io.IOException;

class LayerBlockHeader {

	RandomAccessRO input;
	int blockSize;
	long headerStart;

	int horizontalDpi;
	int verticalDpi;
	int widthUnit;
	int heightUnit;
	int unitFlag;
	int flagA;
	int flagB;
	int extraA;
	int extraB;
	int extraC;
	int extraD;

	private static String hdrLabel;

	public LayerBlockHeader(RandomAccessRO input) throws IOException {
		this.input = input;
		blockSize = input.readInt();
		Sys.out.println(new StringBuffer(hdrLabel).append(Integer.toHexString(blockSize)).toString());
		Sys.out.println(Long.toHexString(input.getFilePointer()));
		headerStart = input.getFilePointer();
		// A negative size or one running past the end of the input throws before any buffer is
		// allocated.
		if (blockSize < 0 || blockSize > input.length() - headerStart) {
			throw new IOException("Invalid block size: " + blockSize);
		}
		byte[] bytes = new byte[blockSize];
		if (bytes.length > 0) {
			input.readFully(bytes);
			DataInput in = RandomAccessFactory.create(bytes);
			horizontalDpi = in.readInt();
			verticalDpi = in.readInt();
			widthUnit = in.readInt();
			heightUnit = in.readInt();
			// The first 17 bytes hold four ints and one byte; only blocks longer than 20 bytes are
			// read for a second group of two bytes and four ints.
			unitFlag = in.readUnsignedByte();

			if (bytes.length > 20) {
				flagA = in.readUnsignedByte();
				flagB = in.readUnsignedByte();
				extraA = in.readInt();
				extraB = in.readInt();
				extraC = in.readInt();
				extraD = in.readInt();
			}
		}
	}

	static {
		// Builds hdrLabel once when the class loads by XOR-ing each character of the literal with
		// a key chosen by its position modulo 5, then interning the result.
		char[] a;
		int l, i;
		char c;
		a = "".toCharArray();
		for (i = 0, l = a.length; l > i; ++i) {
			c = a[i];
			switch (i % 5) {
			case 0:
				c ^= 4;
				break;
			case 1:
				c ^= 7;
				break;
			case 2:
				c ^= 4;
				break;
			case 3:
				c ^= 78;
				break;
			default:
				c ^= 19;
				break;
			}
			a[i] = c;
		}
		hdrLabel = (new String(a)).intern();
	}
}
