package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * A plain text extension: its text grid header and text sub-blocks are
 * skipped.
 */
public class PlainTextExtension implements GIFExtensionBlock {

	PlainTextExtension(RandomAccessRO source, long offset) throws IOException {
		source.seek(offset);
		int blockSize = source.read();
		source.seek(offset + 1 + blockSize);
		GIFExtensionFactory.skipData(source);
	}

	public int getExtensionType() {
		return PLAIN_TEXT_EXTENSION;
	}
}
