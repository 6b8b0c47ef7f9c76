/*
 * Extends the layer producer so that a channel can be PackBits-compressed. For each selected
 * channel, init reads the 2-byte compression flag, and for flag 1 it also reads the table of
 * per-row compressed lengths and turns it into absolute row offsets and byte counts. readRow then
 * reads each channel either raw, as the parent does, or as compressed bytes unpacked into that
 * channel's row buffer. It converts only after every channel is read.
 */
package com.cytania.reader.psd;

import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.PackBitsInputStream;

import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;

class RleLayerImageProducer extends LayerImageProducer{
	/**
	 * Indexed by channel position in the layer, not by selection order; only selected compressed
	 * channels get entries.
	 */
	int[][] rowLengths;
	Object[] rowOffsets;
	Object[] rowByteCounts;
	/**
	 * Grows to the largest compressed row seen so far and never shrinks.
	 */
	byte[] packBuffer = new byte[0];

	public RleLayerImageProducer(PSDReader reader, int layerIndex, ActionListener listener) throws IOException {
		super(reader, layerIndex, listener);
		init();
	}

	public RleLayerImageProducer(PSDReader reader, int layerIndex, int channelIndex, ActionListener listener) throws IOException {
		super(reader, layerIndex, channelIndex, listener);
		init();
	}

	/**
	 * A compressed channel holds the 2-byte flag, then height 2-byte row lengths, then the rows,
	 * so data starts at offset + 2*height + 2. With height 100 and lengths 30 and 25, row 0 is at
	 * offset+202 and row 1 at offset+232.
	 */
	protected void init() throws IOException {
		rowLengths = new int[layerChannels][];
		rowOffsets = new Object[layerChannels];
		rowByteCounts = new Object[layerChannels];

		for (int i = 0; i < channelIndices.length; i++) {
			input.seek(reader.channelOffsets[layerIndex][channelIndices[i]]);
			int compression = input.readShort();
			// 1 = PackBits compressed channel
			if (compression == 1) {
				rowLengths[channelIndices[i]] = new int[height];
				for (int j = 0; j < height; j++) {
					rowLengths[channelIndices[i]][j] = input.readUnsignedShort();
				}
				long start = reader.channelOffsets[layerIndex][channelIndices[i]] + height * 2 + 2L;
				// This local shadows the field and keeps a running total of the compressed bytes
				// before row j.
				int channelOffset = 0;
				int rowOffset = 0;
				long[] offsets = new long[height];
				int[] byteCounts = new int[height];
				rowOffsets[channelIndices[i]] = offsets;
				rowByteCounts[channelIndices[i]] = byteCounts;
				for (int j = 0; j < offsets.length; j++) {
					offsets[j] = start + channelOffset;
					int byteCount = rowLengths[channelIndices[i]][rowOffset++];
					byteCounts[j] = byteCount;
					channelOffset += byteCount;
				}
			}
		}
	}

	protected void readRow(int[] rowOut, int rowIndex) throws IOException {
		for (int i = 0; i < rowBuffers.length; i++) {
			byte[] buff = (byte[]) rowBuffers[i];
			int chId = channelIndices[i];
			// A null entry means init saw a flag other than 1, so the row is read uncompressed
			// after the 2-byte flag.
			if (rowOffsets[chId] == null) {
				// a raw channel
				input.seek(reader.channelOffsets[layerIndex][chId] + 2 + (long) rowIndex * bytesPerRow);
				input.readFully(buff);
				continue;
			}
			long off = ((long[]) rowOffsets[chId])[rowIndex];
			int rc = ((int[]) rowByteCounts[chId])[rowIndex];
			if (packBuffer.length < rc) {
				packBuffer = new byte[rc];
			}
			input.seek(off);
			input.readFully(packBuffer, 0, rc);
			// The rc packed bytes are unpacked from memory to fill this channel's row buffer of
			// bytesPerRow bytes.
			IOutils.readFully2(new PackBitsInputStream(new ByteArrayInputStream(packBuffer, 0, rc)), buff);
		}
		pixelConverter.convert(rowOut, 0, rowBuffers, rowOut.length);
	}
}
