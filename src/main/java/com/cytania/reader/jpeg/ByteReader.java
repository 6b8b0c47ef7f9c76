package com.cytania.reader.jpeg;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Passes the bytes of a JPEG stream on without its APPn segments (FFE0 to
 * FFEF with their payload). Up to the first scan it steps over each segment
 * by its length; from the scan on every byte passes.
 */
public class ByteReader {
	private PushbackInputStream in;
	/** bytes of the current segment still to pass on; -1 from the scan on */
	private int pass;

	public ByteReader(InputStream in) {
		this.in = new PushbackInputStream(in, 4);
	}

	/**
	 * Returns the next byte, or -1 at the end.
	 */
	public int read() throws IOException {
		while (pass == 0) {
			int b = in.read();
			int code = in.read();
			if (b != 0xFF || code < 0xC0 || code == 0xFF || code >= 0xD0 && code <= 0xD9) {
				// no segment with a length begins here (SOI, EOI, a fill byte)
				if (code >= 0) {
					in.unread(code);
				}
				return b;
			}
			int length = in.read() << 8 | in.read();
			if (code >= 0xE0 && code <= 0xEF) {
				for (int i = 2; i < length && in.read() >= 0; i++) {
				}
				continue;
			}
			in.unread(new byte[] { (byte) b, (byte) code, (byte) (length >> 8), (byte) length });
			pass = code == JpegConstants.SOS ? -1 : length + 2;
		}
		if (pass > 0) {
			pass--;
		}
		return in.read();
	}
}
