package com.cytania.reader.mng;

import com.cytania.reader.png.pHYschunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class pHYgchunk extends pHYschunk
{

	public pHYgchunk(int length, byte[] name_len_data, long offset)
	{
		super(length, name_len_data, offset);
	}

	public pHYgchunk(int length, RandomAccessRO input, long offset,
			int flags) throws IOException
	{
		super(length, input, offset, flags);
	}

}
