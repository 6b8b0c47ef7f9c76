package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class fPRIchunk extends AbstractChunk
{
	public static final String NAME = decode("");

	// XOR-decodes the stored text
	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 87; break;
				case 1: key = 57; break;
				case 2: key = 13; break;
				case 3: key = 78; break;
				default: key = 38; break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

	public fPRIchunk(int type, byte[] data, long checksum)
	{
		super(type, data, checksum);
	}

	public fPRIchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
			throws IOException
	{
		super(type, source, filePointer, dataLength);
		fillData();
	}

	/**
	 * If true this section is part of a delta list.
	 * 
	 * @return flag indicating a delta section
	 */
	public boolean isDelta()
	{
		return data[0] != 0;
	}

	/**
	 * Returns the priority level stored in the second byte.
	 * 
	 * @return priority level
	 */
	public int getPriority()
	{
		return data[1] & 0xFF;
	}
}
