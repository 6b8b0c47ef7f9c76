package com.cytania.reader.jfif;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The thumbnail image resource (1033, 1036): a 28-byte header, then JFIF
 * (format 1) or raw RGB (format 0) data.
 */
public class ThumbnailResource {
	private int format, width, height, widthBytes;
	private byte[] data;

	public ThumbnailResource(InputStream in, int length) throws IOException {
		DataInputStream din = new DataInputStream(in);
		format = din.readInt();
		width = din.readInt();
		height = din.readInt();
		widthBytes = din.readInt();
		din.readInt(); // total size
		din.readInt(); // compressed size
		din.readShort(); // bits per pixel
		din.readShort(); // planes
		data = new byte[length - 28];
		din.readFully(data);
	}

	public int getDataFormat() {
		return format;
	}

	public int getThumbnailWidth() {
		return width;
	}

	public int getThumbnailHeight() {
		return height;
	}

	public int getThumbnailWidthBytes() {
		return widthBytes;
	}

	public byte[] getData() {
		return data;
	}
}
