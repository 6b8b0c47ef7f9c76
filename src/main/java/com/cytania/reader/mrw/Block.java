/*
 * Reads the shared block header at the current position: it records the start offset, then reads a
 * four-byte tag and a length, printing the offset and tag. The source is left at the start of the
 * block's payload.
 */
package com.cytania.reader.mrw;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;

import java.io.IOException;

public class Block
{
	RandomAccessRO source;

	byte[] tag = new byte[4];
	int length;
	long offset;

	public Block(RandomAccessRO source) throws IOException
	{
		this.source = source;
		offset = source.getFilePointer();
		Sys.out.println(Long.toHexString(offset));
		source.readFully(tag);
		for (int i = 0; i < tag.length; i++)
		{
			Sys.out.print((char)tag[i]);
		}
		Sys.out.println();
		length = source.readInt();
	}
}
