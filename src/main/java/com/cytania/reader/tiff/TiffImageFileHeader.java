package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The 8-byte TIFF header: byte order, 42 and the offset of the first IFD,
 * read at the stream's position. It sets the stream's byte order.
 */
public class TiffImageFileHeader {
	/** the position of the last header read on each stream: IFD offsets count from there */
	private static Map positions = Collections.synchronizedMap(new WeakHashMap());

	int byteOrder;
	int offset;

	public TiffImageFileHeader(RandomAccessRO in) throws IOException {
		long start = in.getFilePointer();
		byteOrder = in.readUnsignedShort();
		if (byteOrder != RandomAccessRO.LITTLE_ENDIAN && byteOrder != RandomAccessRO.BIG_ENDIAN) {
			throw new IOException("no TIFF byte order mark");
		}
		in.setByteOrder(byteOrder);
		if (in.readUnsignedShort() != 42) {
			throw new IOException("no TIFF header");
		}
		offset = in.readInt();
		positions.put(in, Long.valueOf(start));
	}

	static long getPosition(RandomAccessRO in) {
		Long start = (Long) positions.get(in);
		return start == null ? 0 : start.longValue();
	}

	public int getByteOrder() {
		return byteOrder;
	}

	public int getOffset() {
		return offset;
	}
}
