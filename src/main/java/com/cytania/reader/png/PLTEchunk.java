/*
 * Gives access to a palette chunk's colours. The source constructor reads the data eagerly through
 * fillData, so getColor can index the array directly.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class PLTEchunk extends AbstractChunk {

	public static final String NAME = decode("");

	public PLTEchunk(int type, byte[] data, long checksum) {
		super(type, data, checksum);
	}

	public PLTEchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
		fillData();
	}

	public int getColor(int index) {
		// Each entry is three bytes packed as 0xRRGGBB; index 2 reads bytes 6 to 8, and an index
		// past the data throws ArrayIndexOutOfBoundsException.
		int off = index * 3;
		return (data[off] & 0xFF) << 16 | (data[off + 1] & 0xFF) << 8 | data[off + 2] & 0xFF;
	}

	// XOR-decodes an encoded string constant
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 83;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 115;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
