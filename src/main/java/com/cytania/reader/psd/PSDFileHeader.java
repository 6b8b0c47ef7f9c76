package com.cytania.reader.psd;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * The 26-byte header of a PSD file.
 */
public class PSDFileHeader {
	int signature, version, channels, height, width, depth, mode;

	public PSDFileHeader(RandomAccessRO in) throws IOException {
		signature = in.readInt();
		version = in.readUnsignedShort();
		in.readFully(new byte[6]);
		channels = in.readUnsignedShort();
		height = in.readInt();
		width = in.readInt();
		depth = in.readUnsignedShort();
		mode = in.readUnsignedShort();
	}

	/**
	 * True for the signature "8BPS" and version 1.
	 */
	public boolean isPSD() {
		return signature == 0x38425053 && version == 1;
	}

	public int getChannels() {
		return channels;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getDepth() {
		return depth;
	}

	/**
	 * 0 bitmap, 1 grey, 2 indexed, 3 RGB, 4 CMYK, 7 multichannel, 8 duotone,
	 * 9 Lab.
	 */
	public int getMode() {
		return mode;
	}
}
