package com.cytania.reader.tiff;

/**
 * One entry of an image file directory: tag, field type, count and value.
 * The value is a String (ASCII), byte[] (BYTE, UNDEFINED), int[] (SHORT,
 * LONG; RATIONAL as numerator, denominator pairs), float[] or double[], or
 * null for an unknown type.
 */
public class IFDEntry {
	int tag, type, count;
	Object value;

	IFDEntry(int tag, int type, int count, Object value) {
		this.tag = tag;
		this.type = type;
		this.count = count;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
