package com.cytania.reader.ciff;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Finds the JPEG streams in the CIFF heaps of a Canon CRW file: the
 * full-size JPEG (JpgFromRaw, 0x2007) and the thumbnail (ThumbnailImage,
 * 0x2008). The offsets are absolute, -1 where a stream is absent.
 */
public class CIFFinfo {
	private long imageOffset = -1;
	private long thumbnailOffset = -1;

	public CIFFinfo(RandomAccessRO in) throws IOException {
		in.setByteOrder(RandomAccessRO.LITTLE_ENDIAN);
		in.seek(0);
		if (in.readUnsignedShort() != RandomAccessRO.LITTLE_ENDIAN) {
			throw new IOException("not a CIFF file");
		}
		long headerLength = in.readInt() & 0xFFFFFFFFL;
		readHeap(in, headerLength, in.length() - headerLength);
	}

	private void readHeap(RandomAccessRO in, long start, long length) throws IOException {
		if (length < 4) {
			return;
		}
		in.seek(start + length - 4);
		long table = start + (in.readInt() & 0xFFFFFFFFL);
		in.seek(table);
		int count = in.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			in.seek(table + 2 + 10L * i);
			int type = in.readUnsignedShort();
			long size = in.readInt() & 0xFFFFFFFFL;
			long offset = start + (in.readInt() & 0xFFFFFFFFL);
			if ((type & 0xC000) == 0x4000) {
				// data stored in the entry itself
				continue;
			}
			int dataType = type & 0x3800;
			if (dataType == 0x2800 || dataType == 0x3000) {
				readHeap(in, offset, size);
			} else if ((type & 0x3FFF) == 0x2007) {
				imageOffset = offset;
			} else if ((type & 0x3FFF) == 0x2008) {
				thumbnailOffset = offset;
			}
		}
	}

	public long getImageOffset() {
		return imageOffset;
	}

	/**
	 * No CIFF record is read as the preview: always -1.
	 */
	public long getPreviewOffset() {
		return -1;
	}

	public long getThumbnailOffset() {
		return thumbnailOffset;
	}
}
