/*
 * Reads uncompressed BMP rows directly from the source. Each row is found by seeking to the bits
 * offset plus the row index times the padded row length, then read in full. All offsets and sizes
 * come from the reader's file and info headers.
 */
package com.cytania.reader.bmp;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.IOutils;

import java.awt.event.ActionListener;
import java.io.IOException;

/**
 * ImageProducer for reading uncompressed Windows BMP.
 * Supported Compressions is: NONE
 *
 */
class BmpRawImageProducer extends BmpImageProducer {


	/**
	 * Passed as the buffer by getByteRow(int); while it is null, each such call allocates a new
	 * row.
	 */
	byte[] rowBuffer;

	RandomAccessRO source;

	String description;

	public BmpRawImageProducer(RandomAccessRO source, ActionListener l,
							   BmpReader reader) {
		this.source = source;
		setListener(l);
				this.reader = reader;
	}

	protected byte[] getByteRow(int row) throws IOException {
		return getByteRow(row, rowBuffer);
	}

	protected byte[] getByteRow(int row, byte[] dest) throws IOException {
		boolean debug = BmpReader.debug;
		if (dest == null) {
			dest = new byte[reader.infoHeader.getZeilenLaenge()];
		}
		if (reader.infoHeader.height < 0) {
			// top-down: the rows stand in the file in their own order
			row = reader.infoHeader.getHeight() - (row + 1);
		}
		// For example, bits offset 54, row length 12 and row 3 give byte position 90.
		int r = reader.fileHeader.getOffset2Bits() + row * reader.infoHeader.getZeilenLaenge();
		source.seek(r);
		source.readFully(dest);
		if (AbstractChunk.verbose) {
			BmpReader.debug = !debug;
		}
		return dest;
	}


	/**
	 * Closes the source when the producer is collected.
	 */
	public void finalize() {
		IOutils.closeStream(source);
	}

	public String toString() {
		// The header text is built once and cached in description.
		if (description == null) {
			StringBuffer buf = new StringBuffer();
			buf.append(reader.fileHeader.toString()).append("\n").append(
					reader.infoHeader.toString());
			description = buf.toString();
		}
		return description;
	}

}
