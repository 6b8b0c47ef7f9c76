/*
 * Parses a block whose tag matches the TTW signature and hands its payload to a TIFF reader. The
 * tag and length come from the Block constructor. A read-only view over the payload is built from
 * the stream's current position and that length, wrapped in a TTWTiffReader, and its debug output
 * is produced during construction.
 */
package com.cytania.reader.mrw;

import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class TTWBlock extends Block {
	public static byte[] TTW_SIGNATURE = {0, 84, 84, 87};

	private static String errorMessage = decode("");

	RandomAccessRO ttwStream;

	TiffReader tiffReader;

	public TTWBlock(RandomAccessRO in) throws IOException {
		super(in);
		if (canRead(tag)) {
			long startOffset = in.getFilePointer();
			ttwStream = RandomAccessFactory.createRO(in, startOffset, length);
			tiffReader = new TTWTiffReader(this, ttwStream);
			tiffReader.debug();
		} else {
			throw new IOException(errorMessage);
		}
	}

	/**
	 * Checks only the first four tag bytes against the signature, so any extra bytes are ignored.
	 * A tag shorter than four bytes throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean canRead(byte tag[]) {
		for (int i = 0; i < TTW_SIGNATURE.length; i++) {
			if (TTW_SIGNATURE[i] != tag[i]) {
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
					key = 16;
					break;
				case 1:
					key = 97;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 49;
					break;
				default:
					key = 57;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
 }
