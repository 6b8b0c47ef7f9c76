/*
 * Reads one length-prefixed block: a 4-byte length, then, when it is non-zero, a compression word,
 * four shorts and two single bytes, leaving the input just past the block whatever its length.
 */
package com.cytania.reader.psd;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class ChannelInfo {

	int blockLength;
	RandomAccessRO input;
	long dataStart;
	int compression;
	int firstByte;
	int secondByte;
	short[] values = new short[4];

	ChannelInfo() {
	}

	public ChannelInfo(RandomAccessRO input) throws IOException {
		this.input = input;
		blockLength = input.readInt();
		dataStart = input.getFilePointer();
		if (blockLength == 0) {
			// an empty block (no global mask) holds no fields
			return;
		}
		compression = input.readUnsignedShort();
		for (int i = 0; i < values.length; i++) {
			values[i] = input.readShort();
		}

		firstByte = input.readUnsignedByte();
		secondByte = input.readUnsignedByte();
		// Seeking by blockLength rather than by the 12 bytes parsed skips any further bytes the
		// block holds.
		input.seek(dataStart + blockLength);
	}
}
