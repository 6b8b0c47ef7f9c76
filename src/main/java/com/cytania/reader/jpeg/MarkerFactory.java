/*
 * Reads the two-byte code at an offset and returns a Marker subclass that parses that segment,
 * falling back to a plain Marker.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.jfif.JFIFApp0;
import com.cytania.reader.jfif.JFIFApp13;
import com.cytania.reader.jfif.XmpApp1;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class MarkerFactory {

	public static Marker createMarker(RandomAccessRO ro) throws IOException {
		return createMarker(ro, ro.getFilePointer());
	}

	public static Marker createMarker(RandomAccessRO ro, long offset)
			throws IOException {
		ro.seek(offset);
		int tag = ro.readShort() & 0xffff;
		try {
			// The first 12 bytes, code and length included, feed the Exif check for APP1 segments.
			byte[] header = new byte[12];
			ro.seek(offset);
			ro.readFully(header);
			switch (tag) {
			case 0xFFD8:
				return new SOIMarker(ro, offset);
			case 0xFFD9:
				return new EOIMarker(ro, offset);
			case 0xFFDA:
				return new SOSMarker(ro, offset);
			case 0xFFDB:
				return new DQTMarker(ro, offset);
			case 0xffdd:
				return new DRIMarker(ro, offset);
				// SOFn
			case 0xFFC0:
			// Every code in this run builds a frame header; 0xFFC4, 0xFFC8 and 0xFFCC are not in
			// it, and 0xFFC4 goes to DHTMarker below.
			case 0xFFC1:
			case 0xFFC2:
			case 0xFFC3:
			case 0xFFC5:
			case 0xFFC6:
			case 0xFFC7:
			case 0xFFC9:
			case 0xFFCA:
			case 0xFFCB:
			case 0xFFCD:
			case 0xFFCE:
			case 0xFFCF:
				return new JpegFrameHeader(ro, offset);
			case 0xFFC4:
				return new DHTMarker(ro, offset);
				// APPn
			case 0xFFE0:
				return new JFIFApp0(ro, offset);
			case 0xFFED:
				return new JFIFApp13(ro, offset);
			case 0xFFE1:
				{
					if (ExifApp1.isExif(header)) {
			           return new ExifApp1(ro, offset);
					} else {
					   return new XmpApp1(ro, offset);	
					}
				}
				// COM
			case 0xfffe:
			default:
				return new Marker(ro, offset);
			}
		} catch (IOException ioe) {
			// Any IOException while reading the header or building a specific marker yields a
			// plain Marker at the same offset.
			return new Marker(ro, offset);
		}
	}
}
