/*
 * Parses the TIFF structure inside an Exif block. It reads the header at a given offset, walks the
 * chain of image file directories, then reads the Exif and interoperability directories they point
 * to, and records where an embedded JPEG thumbnail lies. Every directory and thumbnail offset is
 * relative to the header's start. The source is kept so that later thumbnail reads can seek it
 * again.
 */
package com.cytania.reader.exif;

import com.cytania.reader.jfif.JFIFConstants;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.reader.tiff.TiffImageFileHeader;
import com.cytania.uio.RandomAccessRO;

import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Vector;

public class ExifParser implements JFIFConstants {
	private TiffImageFileHeader header;

	/**
	 * Directories in read order: the main chain first, then the Exif directory, then the
	 * interoperability directory, each added only when found.
	 */
	private Vector ifds = new Vector();

	/**
	 * Taken from the first directory in the chain that reports a nonzero offset. Both values are
	 * relative to offset, and zero means no thumbnail.
	 */
	private int thumbnailOffset;
	private int thumbnailLength;

	private RandomAccessRO source;

	ImageFileDirectory exifIFD;
	ImageFileDirectory interoperabilityIFD;
	/**
	 * Source position of the TIFF header; it is added to every directory and thumbnail offset
	 * before seeking.
	 */
	long offset;

	public ExifParser(RandomAccessRO in) throws IOException {
		// Takes the current file pointer as the header position.
		this(in, in.getFilePointer());
	}

	public ExifParser(RandomAccessRO in, long offset) throws IOException {
		this.source = in;
		this.offset = offset;

		parseDirectories(in);
	}

	private void parseDirectories(RandomAccessRO in) throws IOException {
		in.seek(offset);
		header = new TiffImageFileHeader(in);

		// follow the chain of IFDs starting at the header offset
		long nextIFDoffset = header.getOffset();
		int exifIFDpointer = 0;
		// Offsets already followed; a chain that points back to one of them stops there instead of
		// looping forever.
		Vector visitedOffsets = new Vector();
		while (true) {
			if (nextIFDoffset != 0L) {
				Long key = new Long(nextIFDoffset);
				if (visitedOffsets.contains(key)) {
					break;
				}
				visitedOffsets.addElement(key);
				in.seek(offset + nextIFDoffset);
			} else {
				break;
			}
			ImageFileDirectory ifd = new ImageFileDirectory(in, header.getByteOrder());
			// Only the first nonzero Exif pointer found in the chain is used.
			if (exifIFDpointer == 0) {
				exifIFDpointer = ifd.getExifIFDpointer();
			}

			if (thumbnailOffset == 0) {
				thumbnailOffset = ifd.getJpegSOI();
				thumbnailLength = ifd.getJpegDataLength();
			}
			ifds.addElement(ifd);
			nextIFDoffset = ifd.getNextIFDoffset();
		}

		// The Exif directory lies outside the main chain, so it is read separately and appended
		// after it; a nonzero interoperability pointer inside it adds one more directory.
		if (exifIFDpointer != 0) {
			in.seek(offset + exifIFDpointer);
			ImageFileDirectory ifd = new ImageFileDirectory(in, header.getByteOrder());
			ifds.addElement(ifd);
			exifIFD = ifd;
			nextIFDoffset = ifd.getNextIFDoffset();

			boolean skipInteroperabilityIFD = false;
			if (!skipInteroperabilityIFD) {
				int interoperabilityIFDpointer = ifd.getInteroperabilityIFDPointer();
				if (interoperabilityIFDpointer != 0) {
					in.seek(offset + interoperabilityIFDpointer);
					ifd = new ImageFileDirectory(in, header.getByteOrder());
					ifds.addElement(ifd);
					interoperabilityIFD = ifd;
					nextIFDoffset = ifd.getNextIFDoffset();
				}
			}
		}
	}

	/**
	 * Returns the byte as an unsigned value, 0 to 255.
	 */
	protected static int readByte(byte[] buf, int off) {
		return buf[off] & 0xff;
	}

	public void debug() {
		for (int i = 0, ns = ifds.size(); i < ns; i++) {
			((ImageFileDirectory) ifds.elementAt(i)).debug();
		}
	}

	public boolean hasThumbnail() {
		return thumbnailOffset != 0;
	}

	public ImageProducer getThumbnailSource() throws IOException {
		byte[] b = readThumbnailData();
		// Decodes the thumbnail bytes as JPEG and returns the producer for their first image.
		return new JpegReader(b).getProducer(0);
	}

	public byte[] extractThumbnail() throws IOException {
		return readThumbnailData();
	}

	private byte[] readThumbnailData() throws IOException {
		long start = offset + thumbnailOffset;
		// Example: offset 12, thumbnail offset 500 and length 4000 give start 512 and end 4512, so
		// a source of 4400 bytes throws here.
		if (thumbnailOffset < 0 || thumbnailLength < 0 || start + thumbnailLength > source.length()) {
			throw new IOException("Invalid thumbnail offset or length");
		}
		byte[] b = new byte[thumbnailLength];
		source.seek(start);
		source.readFully(b);
		return b;
	}

	/**
	 * Returns the internal vector itself, so changes made by a caller alter this parser's list.
	 */
	public Vector getIfds() {
		return ifds;
	}

	public ImageFileDirectory getExifIFD() {
		return exifIFD;
	}

	public ImageFileDirectory getInteroperabilityIFD() {
		return interoperabilityIFD;
	}

	public int getIfdCount() {
		return ifds.size();
	}

	public ImageFileDirectory getIFD(int index) {
		return (ImageFileDirectory) ifds.elementAt(index);
	}

	public RandomAccessRO getIn() {
		return source;
	}
}
