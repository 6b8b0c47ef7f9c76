package com.cytania.reader.jpeg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes the bytes of a JPEG stream on without its APPn segments (FFE0 to
 * FFEF with their payload).
 */
public class ByteReader {
	private InputStream in;
	private int pending = -2;

	public ByteReader(InputStream in) {
		this.in = in;
	}

	private int next() throws IOException {
		int b = pending != -2 ? pending : in.read();
		pending = -2;
		return b;
	}

	/**
	 * Returns the next byte, or -1 at the end.
	 */
	public int read() throws IOException {
		while (true) {
			int b = next();
			if (b != 0xFF) {
				return b;
			}
			int code = next();
			if (code < 0xE0 || code > 0xEF) {
				pending = code;
				return b;
			}
			int length = (next() << 8 | next()) - 2;
			for (int i = 0; i < length && next() >= 0; i++) {
			}
		}
	}
}
