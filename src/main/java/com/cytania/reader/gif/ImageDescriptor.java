package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * The image descriptor of a GIF frame: position, size and the packed flags
 * for the local colour table and interlacing.
 */
public class ImageDescriptor {
	public static boolean controlFlag;

	int width, height, packed;

	ImageDescriptor(RandomAccessRO source, long offset) throws IOException {
		source.seek(offset + 5); // past the separator, left and top
		width = source.readUnsignedShort();
		height = source.readUnsignedShort();
		packed = source.readUnsignedByte();
	}

	public boolean useLocalColorMap() {
		return (packed & 0x80) != 0;
	}

	public boolean isInterlaced() {
		return (packed & 0x40) != 0;
	}

	public int getColorMapSize() {
		return 1 << ((packed & 7) + 1);
	}

	/**
	 * Pixels are delivered one byte each.
	 */
	public int getBitsPerPixel() {
		return 8;
	}
}
