/*
 * Reads the first header block and checks its tag against a fixed four-byte signature, throwing an
 * IOException if it differs. It also sets the source to big-endian for all later reads.
 */
package com.cytania.reader.mrw;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class MRMBlock extends Block
{
	public static byte[] MRM_SIGNATURE = {0x00, 0x4D, 0x52, 0x4D};

	private static String errorMessage = decode("");

	// XOR-decodes the stored text
	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++)
		{
			int key;
			// Each char is XORed with one of five keys, chosen by its index mod 5, and the result
			// is interned.
			switch (i % 5)
			{
				case 0: key = 17; break;
				case 1: key = 40; break;
				case 2: key = 76; break;
				case 3: key = 36; break;
				default: key = 7; break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

	public MRMBlock(RandomAccessRO source) throws IOException
	{
		super(source);
		// The new byte order affects only later reads; the length int was already read in Block's
		// constructor.
		source.setByteOrder(RandomAccessRO.BIG_ENDIAN); // 'MM', big endian
		if (!canRead(tag)) throw new IOException(errorMessage);
	}

	/**
	 * Compares only the first four bytes; a header shorter than four bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static boolean canRead(byte[] header)
	{
		for (int i = 0; i < MRM_SIGNATURE.length; i++)
		{
			if (MRM_SIGNATURE[i] != header[i]) return false;
		}
		return true;
	}
}
