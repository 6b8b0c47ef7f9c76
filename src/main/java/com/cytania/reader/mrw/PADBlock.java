/*
 * Reads a header block and checks its tag against a fixed four-byte signature, throwing an
 * IOException if it differs. It also sets the source to big-endian; the reader uses this block's
 * offset and length to seek past it to the data that follows.
 */
package com.cytania.reader.mrw;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class PADBlock extends Block
{

	public static byte[] PAD_SIGNATURE = {0x00, 0x50, 0x41, 0x44};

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
				case 0: key = 51; break;
				case 1: key = 24; break;
				case 2: key = 53; break;
				case 3: key = 36; break;
				default: key = 112; break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

	public PADBlock(RandomAccessRO source) throws IOException
	{
		super(source);
		source.setByteOrder(RandomAccessRO.BIG_ENDIAN); // 'MM', big endian
		// The tag is checked after the header is read, so a mismatch fails with the source already
		// past the tag and length.
		if (!canRead(tag)) throw new IOException(errorMessage);
	}

	public static boolean canRead(byte[] header)
	{
		for (int i = 0; i < PAD_SIGNATURE.length; i++)
		{
			if (PAD_SIGNATURE[i] != header[i]) return false;
		}
		return true;
	}
}
