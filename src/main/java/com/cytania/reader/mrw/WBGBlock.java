/*
 * Reads a block whose tag matches the WBG signature and copies its whole payload into a byte
 * array. The stream's byte order is switched to big-endian only after the Block constructor has
 * run, so it governs later reads on that shared stream, not the tag and length.
 */
package com.cytania.reader.mrw;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class WBGBlock extends Block {
	public static byte[] WBG_SIGNATURE = {0, 87, 66, 71};

	private static String errorMessage = decode("");

	byte[] rawData;

	public WBGBlock(RandomAccessRO in) throws IOException {
		super(in);
		// 0x4D4D ("MM"), big-endian
		in.setByteOrder(RandomAccessRO.BIG_ENDIAN);
		if (canRead(tag)) {
			// Rejects a negative length, or one larger than the bytes left, before allocating
			// anything; e.g. a 100-byte stream at position 40 allows at most 60.
			if (length < 0 || length > in.length() - in.getFilePointer()) {
				throw new IOException(errorMessage);
			}
			rawData = new byte[length];
			in.readFully(rawData);
		} else {
			throw new IOException(errorMessage);
		}
	}

	public static boolean canRead(byte tag[]) {
		for (int i = 0; i < WBG_SIGNATURE.length; i++) {
			if (WBG_SIGNATURE[i] != tag[i]) {
				return false;
			}
		}
		return true;
	}

	// XOR-decodes an encoded string constant
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 83;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 70;
					break;
				default:
					key = 63;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
 }
