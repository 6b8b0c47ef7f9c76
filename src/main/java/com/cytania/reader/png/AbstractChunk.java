/*
 * Represents one PNG chunk laid out as a 4-byte type, dataLength data bytes and a 4-byte CRC,
 * either held in memory or read lazily from a source. In source mode filePointer marks the type
 * field, so the data starts at filePointer + 4 and the CRC follows right after it. A checksum of
 * -1 means it has not been read yet. Reads in source mode move the shared source's position.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.FilterRandomAccess;
import com.cytania.uio.io.IOutils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class AbstractChunk implements PNGchunk {

	public static final String NAME = decode("");
	
	String typeName;
	int type;
	public byte[] data;
	protected long checksum = -1;
	RandomAccessRO source;
	protected long filePointer = -1;
	int dataLength;

	public static boolean verbose;
	public static boolean flagState;
	public static boolean flagToggle;
	public static boolean opaqueToggle;

	public AbstractChunk(int type, byte[] data, long checksum) {
		this.data = data;
		this.type = type;
		dataLength = data.length;
		this.checksum = checksum;
		typeName = new String(int2bytes(type));
	}

	public AbstractChunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
		this.type = type;
		this.dataLength = dataLength;
		this.filePointer = filePointer;
		typeName = new String(int2bytes(type));
		this.source = source;
	}

	protected void fillData() throws IOException {
		checkDataLength();
		data = new byte[dataLength];
		source.seek(filePointer + 4);
		source.readFully(data);
		checksum = IOutils.readInt4D(source);
	}

	/**
	 * Splits an int into big-endian bytes, e.g. 0x49484452 becomes 0x49, 0x48, 0x44, 0x52, which
	 * also yields the type name.
	 */
	public static byte[] int2bytes(int i) {
		byte[] result = new byte[4];
		for (int j = 0; j < result.length; j++) {
			result[j] = (byte) (i >> ((result.length - 1 - j) * 8) & 0xFF);
		}
		return result;
	}

	/**
	 * In source mode each call reads a fresh array and leaves the field unset. In memory mode the
	 * stored array itself is returned.
	 */
	public byte[] getData() throws IOException {
		if (data != null) {
			return data;
		} else {
			checkDataLength();
			source.seek(filePointer + 4);
			byte[] data = new byte[dataLength];
			source.readFully(data);
			return data;
		}
	}

	/**
	 * The caller's array decides how many bytes are read from the source, so it must hold at least
	 * the data length.
	 */
	public byte[] getData(byte[] data) throws IOException {
		if (this.data != null) {
			System.arraycopy(this.data, 0, data, 0, this.data.length);
			return data;
		} else {
			source.seek(filePointer + 4);
			source.readFully(data);
			return data;
		}
	}

	public int length() {
		return dataLength;
	}

	/**
	 * e.g. a 100-byte source with filePointer 8 allows at most 88 data bytes.
	 */
	private void checkDataLength() throws IOException {
		if (dataLength < 0 || dataLength > source.length() - (filePointer + 4)) {
			throw new IOException("Invalid chunk length: " + dataLength);
		}
	}

	public int getType() {
		return type;
	}

	public long getChecksum() throws IOException {
		if (checksum == -1) {
			long off = filePointer + 4 + dataLength;
			source.seek(off);
			return IOutils.readInt4D(source) & 0xFFFFFFFFL;
		} else {
			return checksum;
		}
	}

	/**
	 * The CRC covers the type bytes plus the data, not the length field. In source mode those
	 * dataLength + 4 bytes are streamed one at a time from filePointer.
	 */
	public boolean checkChunk() throws IOException {
		CRC32 crc = new CRC32();
		if (data == null) {
			FilterRandomAccess fra = new FilterRandomAccess(source, filePointer);
			CheckedInputStream ch = new CheckedInputStream(fra, crc);
			for (int i = 0; i < dataLength + 4; i += 1) {
				ch.read();
			}
		} else {
			new ByteArrayInputStream(data);
			crc.update(int2bytes(type));
			crc.update(data);
		}
		long val = crc.getValue() & 0xFFFFFFFFL;
		if (val != (getChecksum() & 0xFFFFFFFFL)) {
			return false;
		}
		return true;
	}

	/**
	 * Bit 29 is bit 5 of the first type byte. When it is clear, as with uppercase 'I' in IHDR, the
	 * chunk counts as critical.
	 */
	public boolean isCritical() {
		return (type & CRITICAL_MASK) == 0;
	}

	public boolean isPublic() {
		return (type & PUBLIC_MASK) == 0;
	}

	public boolean isSaveToCopy() {
		return (type & SAVE_TO_COPY_MASK) != 0;
	}

	public String getTypeAsString() {
		return typeName;
	}

	// XOR-decodes an encoded string constant
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 38;
					break;
				case 1:
					key = 72;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 6;
					break;
				default:
					key = 50;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
