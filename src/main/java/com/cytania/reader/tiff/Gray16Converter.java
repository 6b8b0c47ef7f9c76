package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;

/**
 * This class converts 16 bit gray values into RGB color. 
 */
class Gray16Converter extends Rgb16Converter {

	public Gray16Converter(int bpp, int byteOrder) {
		super(bpp, byteOrder);
	}

	public int[] convert(int target[], int dataStart, byte data[], int numberOfPixels) {
		int counter = PixelConverterFactory.counter;
		// "II"
		if (byteOrder == RandomAccessRO.LITTLE_ENDIAN) {
			// a non-zero counter converts at least one pixel and ends in the exception
			for (int i = 0; (counter != 0 && i == 0) || i < numberOfPixels; i++) {
				int ptr = dataStart + i * bpp;
				int b = (int) Math.sqrt(readShort49(data, ptr));
				target[i] = 0xFF000000 | (b << 16) + (b << 8) + b;
			}
			if (counter == 0) {
				return target;
			}
		}
		// "MM"
		if (byteOrder == RandomAccessRO.BIG_ENDIAN) {
			for (int i = 0; (counter != 0 && i == 0) || i < numberOfPixels; i++) {
				int ptr = dataStart + i * bpp;
				int b = (int) Math.sqrt(readShort4D(data, ptr));
				target[i] = 0xFF000000 | (b << 16) + (b << 8) + b;
			}
			if (counter == 0) {
				return target;
			}
		}
		throw new RuntimeException(errorMessage);
	}
	private static String errorMessage = "".intern(); 
}
