/*
 * Reads the data sub-blocks of a GIF comment extension from a given offset and joins them into one
 * string during construction.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

public class CommentExtension implements GIFExtensionBlock {
	RandomAccessRO source;
	long offset;

	String comment;

	public CommentExtension(RandomAccessRO source, long offset) throws IOException {
		this.source = source;
		this.offset = offset;
		skipData(source);
	}

	public String getComment() {
		return comment;
	}

	public int getExtensionType() {
		return COMMENT_EXTENSION;
	}

	protected void skipData(RandomAccessRO source) throws IOException {
		Vector buffer = new Vector();

		int totalSize = 0;
		source.seek(offset);
		do {
			int c = source.read();
			// A zero length byte ends the sub-blocks, and so does a negative read at end of input.
			if (c > 0) {
				byte[] buf = new byte[c];
				totalSize += c;
				source.readFully(buf);
				buffer.addElement(buf);
			} else {
				break;
			}
		} while (true);
		// totalSize only sizes the buffer ahead of time.
		StringBuffer s = new StringBuffer(totalSize);
		for (int i = 0; i < buffer.size(); i++) {
			byte[] buf = (byte[]) buffer.elementAt(i);
			char[] c = new char[buf.length];
			for (int j = 0; j < c.length; j++) {
				// Each byte maps to the char with the same unsigned value, 0 to 255, so no
				// character set decoding takes place.
				c[j] = (char) (buf[j] & 0xff);
			}
			s.append(c);
		}
		comment = s.toString();
	}
}
