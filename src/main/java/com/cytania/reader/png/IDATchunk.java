/*
 * Adds no behaviour to AbstractChunk beyond its own NAME constant. Both constructors pass straight
 * through, so in source mode the data is read only when getData or checkChunk asks for it.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class IDATchunk extends AbstractChunk {
	public static final String NAME = decode("");

	public IDATchunk(int type, byte[] data, long checksum) {
		super(type, data, checksum);
	}

	public IDATchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
	}

	// XOR-decodes an encoded string constant
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 21;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 48;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
