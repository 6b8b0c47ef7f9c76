package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * A global or local GIF colour table of RGB triples.
 */
public class ColorTable {
	private byte[][] channels;

	ColorTable(RandomAccessRO source, long offset, int entries) throws IOException {
		source.seek(offset);
		byte[] rgb = new byte[3 * entries];
		source.readFully(rgb);
		channels = new byte[4][entries];
		for (int i = 0; i < entries; i++) {
			channels[0][i] = rgb[3 * i];
			channels[1][i] = rgb[3 * i + 1];
			channels[2][i] = rgb[3 * i + 2];
			channels[3][i] = (byte) 0xFF;
		}
	}

	/**
	 * Returns red (0), green (1), blue (2) or, for a transparent page, the
	 * opaque alpha (3) of each entry.
	 */
	public byte[] getChannel(int c) {
		return channels[c];
	}
}
