/*
 * Models a JPEG end-of-image marker as a Marker whose length is always zero, because EOI is a bare
 * two-byte marker with no length field or payload; getName returns a static name built once by the
 * local decode routine.
 */
package com.cytania.reader.jpeg;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Class representing Jpeg EOI marker.
 */
public class EOIMarker extends Marker {
    public static final String NAME = decode("");

	public EOIMarker(RandomAccessRO ro) throws IOException {
        super(ro);
		length = 0;
	}

	public EOIMarker(RandomAccessRO ro, long offset) throws IOException {
        super(ro, offset);
		// Both constructors set the zero length after the superclass constructor has run.
		length = 0;
	}

    public String getName() {
        return NAME;
	}

	// unmasks an XOR-masked string literal
	private static String decode(String masked) {
		// Each char is XORed with a key chosen by its index mod 5, so index 7 (7 % 5 = 2) uses 58.
		// The result is interned, so equal results share one String instance.
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 29;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 35;
					break;
				default:
					key = 7;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
