package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class eXPIchunk extends AbstractChunk
{
	public static final String NAME = decode("");

	String snapshotName;

	// XOR-decodes the stored text
	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 100; break;
				case 1: key = 47; break;
				case 2: key = 50; break;
				case 3: key = 65; break;
				default: key = 87; break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

	/**
	 * create from existing data
	 */
	public eXPIchunk(int type, byte[] data, long checksum)
	{
		super(type, data, checksum);
	}

	public eXPIchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
			throws IOException
	{
		super(type, source, filePointer, dataLength);
		fillData();
	}

	/**
	 * Returns the snapshot ID, read from the first two bytes.
	 */
	public int getSnapshotId()
	{
		return ((data[0] & 0xff) << 8) | (data[1] & 0xff);
	}

	/**
	 * Returns the name of the snapshot (the data after the two ID bytes).
	 */
	public String getSnapshotName()
	{
		if (snapshotName == null)
		{
			snapshotName = new String(data).substring(2);
		}
		return snapshotName;
	}

}
