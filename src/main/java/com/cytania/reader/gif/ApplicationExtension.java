/*
 * Reads a GIF application extension from a given offset during construction. It takes a block size
 * byte, an eight-byte identifier and a three-byte authentication code, then every data sub-block,
 * each kept as its own byte array in read order.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

public class ApplicationExtension implements GIFExtensionBlock {
	RandomAccessRO source;
	long offset;

	int blockSize;
	byte[] appIdentifier = new byte[8];
	int authCode;
	Vector dataBlocks = new Vector();

	public ApplicationExtension(RandomAccessRO source, long offset) throws IOException {
		this.source = source;
		this.offset = offset;
		skipData(source);
	}

	public int getExtensionType() {
		return APPLICATION_EXTENSION;
	}

	protected void skipData(RandomAccessRO source) throws IOException {
		source.seek(offset);
		blockSize = source.read();
		source.readFully(appIdentifier);
		// The three bytes are put together low byte first: bytes 01, 02, 03 give 0x030201.
		authCode = source.read() & 0xff | (source.read() & 0xff) << 8 | (source.read() & 0xff) << 16;
		do {
			int c = source.read();
			// A zero length ends the sub-blocks; a negative read at end of input also ends them,
			// without an error.
			if (c > 0) {
				byte[] buf = new byte[c];
				source.readFully(buf);
				dataBlocks.addElement(buf);
			} else {
				break;
			}
		} while (true);
	}

	public int getDataBlockCount() {
		return dataBlocks.size();
	}

	public byte[] getDataBlock(int index) {
		return (byte[]) dataBlocks.elementAt(index);
	}
}
