/*
 * Decompresses RLE8 or RLE4 BMP pixel data into one byte array per row, then serves rows in the
 * fixed row length that the converters expect. The first request for a row that is not yet filled
 * decodes the whole bitmap at once in readRows, and later requests copy from the cached rows.
 * Decoded rows hold one byte per pixel, so for 4-bit images getByteRow packs them back into
 * nibbles.
 */
package com.cytania.reader.bmp;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.BitInputStream;
import com.cytania.uio.io.FilterRandomAccess;
import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.RLE4InputStream;
import com.cytania.uio.io.RLE8InputStream;
import com.cytania.uio.io.RLEInputStream;

import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * ImageProducer for reading compressed Windows BMP.
 * Supported Compressions are: RLE4 and RLE8
 *
 */
class BmpRleImageProducer extends BmpImageProducer {

	static private String errorMessage;
	static {
		String messages = decode("");
		
		errorMessage = messages;
	}

	/**
	 * Decodes a message string stored XOR-encoded with a rotating 5-value key.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 66;
				break;
			case 1:
				key = 98;
				break;
			case 2:
				key = 89;
				break;
			case 3:
				key = 98;
				break;
			default:
				key = 111;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Holds one decoded row per image row, indexed by row number; it is sized from the height in
	 * the constructor and stays null until readRows runs.
	 */
	byte[][] rows;
	RandomAccessRO source;
	String description;

	public BmpRleImageProducer(RandomAccessRO source, ActionListener l,
			BmpReader reader) {
		this.source = source;
		setListener(l);
		this.reader = reader;
		rows = new byte[getHeight()][];
	}

	protected byte[] getByteRow(int row) throws IOException {
		return getByteRow(row, null);
	}

	/**
	 * dest is cleared first, so a short decoded row ends in palette index 0 and a long one is cut
	 * at dest's length. For 4 bits, pixels 3 and 10 pack into byte 0x3A.
	 */
	protected byte[] getByteRow(int row, byte[] dest) throws IOException {
		if (dest == null) {
			dest = new byte[reader.infoHeader.getZeilenLaenge()];
		}
		if (rows[row] == null) {
			readRows();
		}
		Arrays.fill(dest, (byte) 0);
		if (reader.infoHeader.getBitCount() == 4) {
			// the rows hold a pixel a byte: pack two a byte, the first high
			for (int x = 0; x < rows[row].length && x / 2 < dest.length; x++) {
				dest[x / 2] |= (rows[row][x] & 0xf) << ((1 - (x & 1)) * 4);
			}
			return dest;
		}
		System.arraycopy(rows[row], 0, dest, 0, Math.min(rows[row].length, dest.length));
		return dest;
	}

	protected void readRows() {
		// Decoding starts at the bits offset. Compression 1 selects RLE8, and compression 2
		// selects RLE4 read through a BitInputStream.
		int pos = reader.fileHeader.bitsOffset;
		FilterRandomAccess f = new FilterRandomAccess(source, pos);
		RLEInputStream rle = null;
		if (reader.infoHeader.compression == 1) { // RLE8
			rle = new RLE8InputStream(f);
		} else if (reader.infoHeader.compression == 2) { // RLE4
			rle = new RLE4InputStream(new BitInputStream(f));
		}
		int row = 0;
		ByteArrayOutputStream b = new ByteArrayOutputStream(getWidth());
		try {
			// Each read yields one pixel byte, while end-of-line and delta records arrive as
			// exceptions; the loop stops once every row is filled.
			while (row < rows.length) {
				try {
					b.write(rle.read() & 0xff);
				} catch (RLEInputStream.EndOfLineException e) {
					rows[row++] = b.toByteArray();
					b = new ByteArrayOutputStream(getWidth());
				} catch (RLEInputStream.DeltaRecordException e) {
					// The message is parsed as hex, with dx in the high byte and dy in the low
					// byte. For "0203", dx is 2 and dy is 3: the current row is stored, two blank
					// rows follow, the new row gets as many zeros as the old row held so x is
					// kept, and then 2 more zeros are added.
					int delta = Integer.parseInt(e.getMessage(), 16);
					int dx = (delta >> 8) & 0xff;
					int dy = delta & 0xff;
					int end = b.size();
					if (dy > 0) {
						// the row ends here; dy - 1 blank rows follow; x stays
						rows[row++] = b.toByteArray();
						for (int i = 1; i < dy && row < rows.length; i++) {
							rows[row++] = new byte[getWidth()];
						}
						b = new ByteArrayOutputStream(getWidth());
						for (int i = 0; i < end; i++) {
							b.write(0x0);
						}
					}
					for (int i = 0; i < dx; i++) {
						b.write(0x0);
					}
				}
			}
		} catch (IOException e) {
			// the end of the bitmap, also where the data is cut short
			if (row < rows.length) {
				rows[row] = b.toByteArray();
			}
		}
		// Rows never reached, because the data ended early or was cut short, become zero rows of
		// width bytes, so later getByteRow calls find no null row.
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] == null) {
				rows[i] = new byte[getWidth()];
			}
		}
		IOutils.closeStream(rle);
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
