/*
 * Gives this chunk type its own class while reusing the pHYs chunk parsing unchanged; both
 * constructors pass straight through to the parent.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.pHYschunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class pHYgchunk extends pHYschunk
{

	public pHYgchunk(int type, byte[] data, long checksum)
	{
		super(type, data, checksum);
	}

	public pHYgchunk(int type, RandomAccessRO source, long filePointer,
			int dataLength) throws IOException
	{
		super(type, source, filePointer, dataLength);
	}

}
