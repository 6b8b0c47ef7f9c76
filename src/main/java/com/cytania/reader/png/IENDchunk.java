/*
 * Chunk type whose in-memory constructor supplies an empty data array, so its length is zero and
 * getData returns without touching a source. The source constructor defers all reads to
 * AbstractChunk.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class IENDchunk extends AbstractChunk {
	public static final String NAME = decode("");

	public IENDchunk(int type, long checksum) {
		super(type, new byte[0], checksum);
	}

	public IENDchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}

	// XOR-decodes an encoded string constant
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 119;
					break;
				case 1:
					key = 60;
					break;
				case 2:
					key = 72;
					break;
				case 3:
					key = 96;
					break;
				default:
					key = 70;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
