package com.cytania.reader.jfif;

import com.cytania.reader.jpeg.JpegFrameHeader;
import com.cytania.reader.jpeg.Marker;
import com.cytania.reader.jpeg.MarkerFactory;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the markers of a JPEG stream from SOI to the first SOS and keeps
 * them by marker code (the low byte of the tag).
 */
public class JpegMetadataReader {
	private Hashtable markers = new Hashtable();
	private JpegFrameHeader frameHeader;

	public JpegMetadataReader(RandomAccessRO ro, long start) throws IOException {
		ro.setByteOrder(RandomAccessRO.BIG_ENDIAN);
		ro.seek(start);
		if (ro.readUnsignedShort() != 0xFFD8) {
			throw new IOException("no JPEG SOI marker");
		}
		long offset = start + 2;
		while (true) {
			Marker marker = readMarker(ro, offset);
			if (marker instanceof JpegFrameHeader && frameHeader == null) {
				frameHeader = (JpegFrameHeader) marker;
			}
			if ((marker.tag & 0xFF) == 0xDA || (marker.tag & 0xFF) == 0xD9) {
				break;
			}
			offset = ro.getFilePointer();
		}
		if (frameHeader == null) {
			throw new IOException("no JPEG frame header");
		}
	}

	/**
	 * Reads the marker at off, keeps it and leaves the pointer at its end.
	 */
	public Marker readMarker(RandomAccessRO ro, long off) throws IOException {
		Marker marker = MarkerFactory.createMarker(ro, off);
		if ((marker.tag & 0xFF00) != 0xFF00) {
			throw new IOException("no JPEG marker at " + off);
		}
		try {
			marker.readMarker();
		} catch (IOException | RuntimeException e) {
			// an APPn segment of another kind than its class reads, such as JFXX in APP0
		}
		ro.seek(off + 2 + marker.length);
		int code = marker.tag & 0xFF;
		Vector list = (Vector) markers.get(Integer.valueOf(code));
		if (list == null) {
			list = new Vector();
			markers.put(Integer.valueOf(code), list);
		}
		list.addElement(marker);
		return marker;
	}

	public JpegFrameHeader getFrameHeader() {
		return frameHeader;
	}

	/**
	 * Returns the index-th marker with that code, or null.
	 */
	public Marker getMarker(int code, int index) {
		Vector list = (Vector) markers.get(Integer.valueOf(code));
		return list == null || index >= list.size() ? null : (Marker) list.elementAt(index);
	}

	public int getMarkerCount(int code) {
		Vector list = (Vector) markers.get(Integer.valueOf(code));
		return list == null ? 0 : list.size();
	}

	public Object getMetadataObject(int code, int index) {
		return getMarker(code, index);
	}
}
