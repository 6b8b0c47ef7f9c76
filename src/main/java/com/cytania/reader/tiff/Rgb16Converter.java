/*
 * Converts pixels of three 16-bit samples, at offsets 0, 2 and 4 of each bpp-byte stride, into
 * opaque ARGB ints. convert uses readShort49 (low byte first) for little-endian data or
 * readShort4D (high byte first) for big-endian data. It cuts each sample to 8 bits by integer
 * square root, and any other byteOrder throws. Subclasses reuse the fields and both short readers.
 */
package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;

class Rgb16Converter implements PixelConverter {
	
	protected int bpp;
	protected int byteOrder;

	public Rgb16Converter(int bpp, int byteOrder) {
		this.bpp = bpp;
		this.byteOrder = byteOrder;
	}
	
	public int[] convert(int target[], int dataStart, byte data[], int numberOfPixels) {
		int counter = PixelConverterFactory.counter;
		// "II"
		if (byteOrder == RandomAccessRO.LITTLE_ENDIAN) {
			// a non-zero counter converts at least one pixel and ends in the exception
			for (int i = 0; (counter != 0 && i == 0) || i < numberOfPixels; i++) {
				int ptr = dataStart + i * bpp;

				// The square root is not linear: 65535 becomes 255, 32768 becomes 181 and 1024
				// becomes 32.
				int r = (int) Math.sqrt(readShort49(data, ptr));
				int g = (int) Math.sqrt(readShort49(data, ptr + 2));
				int b = (int) Math.sqrt(readShort49(data, ptr + 4));
				target[i] = 0xFF000000 | (r << 16) + (g << 8) + b;
			}
			if (counter == 0) {
				return target;
			}
		}
		// "MM"
		if (byteOrder == RandomAccessRO.BIG_ENDIAN) {
			for (int i = 0; (counter != 0 && i == 0) || i < numberOfPixels; i++) {
				int ptr = dataStart + i * bpp;
				int r = (int) Math.sqrt(readShort4D(data, ptr));
				int g = (int) Math.sqrt(readShort4D(data, ptr + 2));
				int b = (int) Math.sqrt(readShort4D(data, ptr + 4));
				target[i] = 0xFF000000 | (r << 16) + (g << 8) + b;
			}
			if (counter == 0) {
				return target;
			}
		}
		throw new RuntimeException(errorMessage);
	}
	
	/**
	 * Always throws InternalError, so only the int[] overload produces pixels.
	 */
	public byte[] convert(byte data[], int dataStart, byte tmp[], int numberOfPixels) {
		throw new InternalError();
	}

	protected int readShort4D(byte[] data, int ptr) {
		// Bytes 0x12 and 0x34 read as 0x1234 here, while readShort49 reads the same pair as
		// 0x3412.
		return (data[ptr + 1] & 0xFF) | (data[ptr] & 0xFF) << 8;
	}

	protected int readShort49(byte[] data, int ptr) {
		return (data[ptr] & 0xFF) | (data[ptr + 1] & 0xFF) << 8;
	}
	private static String errorMessage = "".intern(); 
}
