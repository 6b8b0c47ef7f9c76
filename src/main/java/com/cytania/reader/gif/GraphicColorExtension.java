/*
 * Reads a GIF graphic control extension from a given offset: block size, packed flags, delay time
 * and transparent color index, followed by a required zero terminator. The flag getters pick the
 * disposal method, the user input bit and the transparency bit out of the packed byte.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class GraphicColorExtension implements GIFExtensionBlock {
	public static final int DISPOSAL_UNDEFINED = 0;
	public static final int DISPOSAL_NO_DISPOSE = 1;
	public static final int DISPOSAL_RESTORE_BACKGROUND = 2;
	public static final int DISPOSAL_RESTORE_PREVIOUS = 3;

	int blockSize;
	int packedFlags;
	int delayTime;
	int transparentColorIndex;

	RandomAccessRO source;
	long offset;

	GraphicColorExtension(RandomAccessRO source, long offset) throws IOException {
		this.source = source;
		this.offset = offset;
		readData(source, offset);
	}

	private void readData(RandomAccessRO source, long offset) throws IOException {
		source.seek(offset);
		blockSize = source.read();
		packedFlags = source.read();
		// Unsigned 16-bit; byte order comes from the source, little-endian for sources that
		// GIFReader opens.
		delayTime = source.readShort() & 0xffff;
		transparentColorIndex = source.read();
		// The block terminator must be zero; any other value throws an IOException.
		if (source.read() != 0)
			throw new IOException(errorMessage);
	}

	public int getDisposalMethod() {
		// Bits 2 to 4. For flags 0x09 this gives 0x08 >> 2 = 2, restore background, and bit 0 also
		// turns on transparency.
		return (packedFlags & 0x1C) >> 2;
	}

	public boolean isUserInputRequired() {
		return (packedFlags & 0x2) != 0;
	}

	public boolean useTransparentColor() {
		return (packedFlags & 0x1) != 0;
	}

	public int getExtensionType() {
		return GRAPHIC_CONTROL_EXTENSION;
	}

	public int getDelayTime() {
		return delayTime;
	}

	public int getTransparentColorIndex() {
		return transparentColorIndex;
	}

	private static String errorMessage;
	static {
		errorMessage = "".intern();
	}
}
