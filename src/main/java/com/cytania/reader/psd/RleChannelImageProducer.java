/*
 * Reads channels whose rows are stored PackBits-compressed. init reads the table of compressed row
 * lengths that follows the compression word, moves dataOffset past it and computes where each row
 * of each channel starts. readRow then seeks to each needed row, decodes it into the plane buffer
 * and converts the row as the parent does.
 */
package com.cytania.reader.psd;

import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.PackBitsInputStream;

import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Helper class for psd image producing.
 * Works on row level.
 */
class RleChannelImageProducer extends ChannelImageProducer {

	int[] rowByteCounts;
	Object[] rowOffsets;
	Object[] rowLengths;

	public RleChannelImageProducer(PSDReader psdReader, ActionListener listener) throws IOException {
		super(psdReader, listener);
		init();
	}

	public RleChannelImageProducer(PSDReader psdReader, int channel, ActionListener listener) throws IOException {
		super(psdReader, channel, listener);
		init();
	}

	protected void init() throws IOException {
		input.seek(psdReader.imageDataOffset + 2);
		// read row byte counts
		rowByteCounts = new int[channelCount * height];
		for (int i = 0; i < rowByteCounts.length; i++) {
			rowByteCounts[i] = input.readUnsignedShort();
		}
		// Moves past the count table and the 2-byte compression word to the first compressed byte.
		dataOffset += rowByteCounts.length * 2 + 2;

		// precompute row offsets and lengths per channel
		rowOffsets = new Object[channelCount];
		rowLengths = new Object[channelCount];
		long planeOffset = dataOffset;
		// offset is not reset per channel, so rows follow on across channels: with 2 channels,
		// height 2 and counts 3, 4, 5, 6, channel 1 rows start at dataOffset + 7 and dataOffset +
		// 12.
		int offset = 0;
		int idx = 0;
		for (int p = 0; p < rowOffsets.length; p++) {
			long[] offsets = new long[height];
			int[] lengths = new int[height];
			rowOffsets[p] = offsets;
			rowLengths[p] = lengths;
			for (int r = 0; r < offsets.length; r++) {
				offsets[r] = planeOffset + offset;
				int length = rowByteCounts[idx++];
				lengths[r] = length;
				offset += length;
			}
		}
	}

	/**
	 * Grows to the longest compressed row seen so far and is reused; it never shrinks.
	 */
	byte[] packBuffer = new byte[0];

	protected void readRow(int[] row, int y) throws IOException {
		for (int p = 0; p < planeBuffers.length; p++) {
			byte[] planeBuffer = (byte[]) planeBuffers[p];
			int channel = channelIndices[p];
			// read row length
			int length = ((int[]) rowLengths[channel])[y];
			if (packBuffer.length < length) {
				packBuffer = new byte[length];
			}
			// read RLE encoded row data
			input.seek(((long[]) rowOffsets[channel])[y]);
			input.readFully(packBuffer, 0, length);
			// decode RLE
			IOutils.readFully(new PackBitsInputStream(new ByteArrayInputStream(packBuffer, 0, length)), planeBuffer);
		}
		converter.convert(row, 0, planeBuffers, row.length);
	}
}
