package com.cytania.reader.jpeg;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class Marker {
	/**
	 * Marker code
	 */
	public int tag;
	/**
	 * Position of the marker in the input
	 */
	public long offset;
	/**
	 * Segment length as stored after the marker code
	 */
	public int length;
	
	protected RandomAccessRO ro;

	public static boolean trace;

	protected Marker() {
	}

	protected Marker(int tag, int length) {
		this.tag = tag;
		this.length = length;
	}

	public Marker(RandomAccessRO ro) throws IOException {
		this(ro, ro.getFilePointer());
	}

	/**
	 * 
	 * @param ro
	 *            RandomAccessRO input source
	 * @param offset
	 *            position of the marker
	 * @throws IOException
	 */
	public Marker(RandomAccessRO ro, long offset) throws IOException {
		this.offset = offset;
		ro.seek(offset);
		tag = ro.readUnsignedShort() & 0xffff;
		if (tag != 0xFFD8 && tag != 0xFFD9) {
			length = ro.readShort() & 0xffff;
		}
		this.ro = ro;
	}

	public void readMarker() throws IOException {
		ro.seek(offset + length + 2);
	}

	public int getLength() {
		return length;
	}

	public int getTag() {
		return tag;
	}

	public String getName() {
		return Integer.toHexString(getTag());
	}

}
