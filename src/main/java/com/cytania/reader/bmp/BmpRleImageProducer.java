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

	protected byte[] getByteRow(int row, byte[] dest) throws IOException {
		if (dest == null) {
			dest = new byte[reader.infoHeader.getZeilenLaenge()];
		}
		if (rows[row] == null) {
			readRows();
		}
		System.arraycopy(rows[row], 0, dest, 0, Math.min(rows[row].length, dest.length));
		return dest;
	}

	protected void readRows() {
		int pos = reader.fileHeader.bitsOffset;
		FilterRandomAccess f = new FilterRandomAccess(source, pos);
		RLEInputStream rle = null;
		if (reader.infoHeader.compression == 1) { // RLE8
			rle = new RLE8InputStream(f);
		} else if (reader.infoHeader.compression == 2) { // RLE4
			rle = new RLE4InputStream(new BitInputStream(f));
		}
		int row = 0;
		while (row < rows.length) {
			ByteArrayOutputStream b = new ByteArrayOutputStream(getWidth());
			boolean newRow = false;
			while (!newRow) {
				try {
					while (true) {
						int i = rle.read();
						b.write(i & 0xff);
					}
				} catch (RLEInputStream.EndOfLineException e) {
					byte[] bytes = b.toByteArray();
					rows[row] = bytes;
					row++;
					newRow = true;
				} catch (RLEInputStream.EndOfBitmapException e) {
					byte[] bytes = b.toByteArray();
					rows[row] = bytes;
					return;
				} catch (RLEInputStream.DeltaRecordException e) {
					int delta = Integer.parseInt(e.getMessage(), 16);
					int dx = (delta >> 8) & 0xff;
					int dy = delta & 0xff;
					int end = b.size();
					for (int i = end; i < getWidth(); i++) {
						b.write(0x0);
					}
					byte[] bytes = b.toByteArray();
					rows[row] = bytes;
					for (int i = 1; i < dy && row + 1 < rows.length; i++) {
						rows[++row] = new byte[getWidth()];
					}
					b = new ByteArrayOutputStream(getWidth());
					for (int i = 0; i < end + dx; i++) {
						b.write(0x0);
					}
				} catch (IOException e) {
					System.err.println(errorMessage);
					e.printStackTrace();
				}
			}
		}
		IOutils.closeStream(rle);
	}

	public void finalize() {
		IOutils.closeStream(source);
	}

	public String toString() {
		if (description == null) {
			StringBuffer buf = new StringBuffer();
			buf.append(reader.fileHeader.toString()).append("\n").append(
					reader.infoHeader.toString());
			description = buf.toString();
		}
		return description;
	}

}
