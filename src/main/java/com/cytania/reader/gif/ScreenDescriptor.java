package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * The logical screen descriptor that follows the GIF signature.
 */
public class ScreenDescriptor {
	int width, height, packed, background, aspect;

	ScreenDescriptor(RandomAccessRO source, long offset) throws IOException {
		source.seek(offset);
		width = source.readUnsignedShort();
		height = source.readUnsignedShort();
		packed = source.readUnsignedByte();
		background = source.readUnsignedByte();
		aspect = source.readUnsignedByte();
	}

	public boolean hasGlobalColorTable() {
		return (packed & 0x80) != 0;
	}

	public int getColorMapSize() {
		return 1 << ((packed & 7) + 1);
	}
}
