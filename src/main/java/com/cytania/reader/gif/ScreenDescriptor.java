package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * The logical screen descriptor that follows the GIF signature.
 */
public class ScreenDescriptor {
	int packed;

	ScreenDescriptor(RandomAccessRO source, long offset) throws IOException {
		source.seek(offset + 4); // past the screen's width and height
		packed = source.readUnsignedByte();
		source.readUnsignedShort(); // background colour index, pixel aspect ratio
	}

	public boolean hasGlobalColorTable() {
		return (packed & 0x80) != 0;
	}

	public int getColorMapSize() {
		return 1 << ((packed & 7) + 1);
	}
}
