/*
 * Decodes the fixed header fields of a chunk from its data bytes. Both constructors make the data
 * available first; the source one calls fillData, which checks bounds and reads the data and CRC.
 * Then parseHeader unpacks width, height and five single-byte fields for the getters.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class IHDRchunk extends AbstractChunk {
	public static final String NAME = decode("");
	static final int sampleCounts[] = {0, 2, 3, 4, 6};

	/**
	 * Bit flags of the PNG colour type: palette is 1, colour 2 and alpha 4, so type 6 means colour
	 * with alpha.
	 */
	public static final int PALETTE_USED = 1;
	public static final int COLOR_USED = 2;
	public static final int ALPHA_USED = 4;

	int width, height, colorDepth, colorType, compression, filterMethod,
			interlaceMethod;

	public IHDRchunk(int type, byte[] data, long checksum) {
		super(type, data, checksum);
		parseHeader();
	}

	public IHDRchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		super(type, source, filePointer, dataLength);
		fillData();
		parseHeader();
	}

	private void parseHeader() {
		// Needs at least 13 data bytes. Width and height are big-endian, e.g. bytes 00 00 01 00
		// give 256.
		width = (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
		height = (data[4] & 0xFF) << 24 | (data[5] & 0xFF) << 16 | (data[6] & 0xFF) << 8 | (data[7] & 0xFF);
		colorDepth = data[8] & 0xFF;
		colorType = data[9] & 0xFF;
		compression = data[10] & 0xFF;
		filterMethod = data[11] & 0xFF;
		interlaceMethod = data[12] & 0xFF;
	}

	public int getColorType() {
		return colorType;
	}

	public int getCompression() {
		return compression;
	}

	public int getColorDepth() {
		return colorDepth;
	}

	public int getFilterMethod() {
		return filterMethod;
	}

	public int getHeight() {
		return height;
	}

	public int getInterlaceMethod() {
		return interlaceMethod;
	}

	public int getWidth() {
		return width;
	}

	// XOR-decodes an encoded string constant
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 83;
					break;
				case 1:
					key = 2;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 66;
					break;
				default:
					key = 53;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
