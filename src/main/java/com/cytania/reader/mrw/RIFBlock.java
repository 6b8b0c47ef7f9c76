/*
 * Reads a header block, checks its tag against a fixed four-byte signature, and then loads the
 * whole payload into memory. This leaves the source at the next block, which the reader relies on
 * when it reads the PAD block.
 */
package com.cytania.reader.mrw;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class RIFBlock extends Block
{
	public static byte[] RIF_SIGNATURE = {0x00, 0x52, 0x49, 0x46};

	byte[] payload;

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
				case 0: key = 116; break;
				case 1: key = 116; break;
				case 2: key = 112; break;
				case 3: key = 54; break;
				default: key = 119; break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

	public RIFBlock(RandomAccessRO source) throws IOException
	{
		super(source);
		source.setByteOrder(RandomAccessRO.BIG_ENDIAN); // 'MM', big endian
		if (!canRead(tag)) throw new IOException(errorMessage);
		// The length is checked against the bytes left before allocating. A negative or oversized
		// length fails with an IOException instead of allocating too much or reading short.
		if (length < 0 || length > source.length() - source.getFilePointer())
		{
			throw new IOException("Invalid block length: " + length);
		}
		payload = new byte[length];
		source.readFully(payload);
	}

	public static boolean canRead(byte[] header)
	{
		for (int i = 0; i < RIF_SIGNATURE.length; i++)
		{
			if (RIF_SIGNATURE[i] != header[i]) return false;
		}
		return true;
	}
}
