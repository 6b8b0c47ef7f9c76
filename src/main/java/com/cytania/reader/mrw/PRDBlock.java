/*
 * Reads the fields after the header in fixed order: an 8-byte version, sensor height, then width,
 * pixel size and bit depth as shorts, and an 8-byte data offset. It uses the source's current byte
 * order.
 */
package com.cytania.reader.mrw;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class PRDBlock extends Block
{

	long version;

	short sensorHeight;
	short sensorWidth;

	short pixelSize;

	short bitDepth;

	long dataOffset;

	public PRDBlock(RandomAccessRO source) throws IOException
	{
		super(source);
		version = source.readLong();
		sensorHeight = source.readShort();
		sensorWidth = source.readShort();
		pixelSize = source.readShort();
		bitDepth = source.readShort();
		dataOffset = source.readLong();
	}
}
