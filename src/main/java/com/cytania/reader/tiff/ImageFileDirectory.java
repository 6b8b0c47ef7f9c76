/*
 * Parses one TIFF image file directory into a list of entries and answers tag lookups over it. The
 * constructor reads the entry count and, for each 12-byte entry, its tag, type, count and value,
 * then the offset of the next directory. Out-of-line values are found by adding their offset to
 * the header position that TiffImageFileHeader recorded for the same stream, or to 0 if none was
 * recorded. The typed getters go through getInts and getInt and return TIFF defaults when a tag is
 * absent.
 */
package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * One image file directory of a TIFF structure, read at the stream's
 * position. Values stored outside the entries are read relative to the TIFF
 * header.
 */
public class ImageFileDirectory {
	/**
	 * TAGS and NAMES are parallel: NAMES[i] names TAGS[i], so they must change together.
	 */
	private static final int[] TAGS = { 256, 257, 258, 259, 262, 270, 271, 272, 273, 274, 277, 278, 279, 282, 283,
			284, 296, 305, 306, 315, 317, 320, 338, 33432 };
	private static final String[] NAMES = { "ImageWidth", "ImageLength", "BitsPerSample", "Compression",
			"PhotometricInterpretation", "ImageDescription", "Make", "Model", "StripOffsets", "Orientation",
			"SamplesPerPixel", "RowsPerStrip", "StripByteCounts", "XResolution", "YResolution",
			"PlanarConfiguration", "ResolutionUnit", "Software", "DateTime", "Artist", "Predictor", "ColorMap",
			"ExtraSamples", "Copyright" };

	private Vector entries = new Vector();
	private int nextIFDoffset;

	public ImageFileDirectory(RandomAccessRO in, int byteOrder) throws IOException {
		in.setByteOrder(byteOrder);
		long base = TiffImageFileHeader.getPosition(in);
		int n = in.readUnsignedShort();
		for (int i = 0; i < n; i++) {
			int tag = in.readUnsignedShort();
			int type = in.readUnsignedShort();
			int count = in.readInt();
			// The next entry starts 4 bytes after the count whether the value is inline or not, so
			// the stream is sought back here after any jump.
			long next = in.getFilePointer() + 4;
			Object value = null;
			// Entries of an unknown type are still kept, with a null value.
			if (TiffIOutils.checkType(type) && type != 0) {
				// Widened to long so a large count cannot overflow; a value longer than 4 bytes
				// lives at the unsigned offset held in the value field, otherwise it sits inline.
				if ((long) count * TiffIOutils.getFieldLength(type) > 4) {
					in.seek(base + (in.readInt() & 0xFFFFFFFFL));
				}
				value = byteOrder == RandomAccessRO.LITTLE_ENDIAN ? TiffIOutils.readValues49(in, type, count)
						: TiffIOutils.readValues4D(in, type, count);
			}
			entries.addElement(new IFDEntry(tag, type, count, value));
			in.seek(next);
		}
		// The offset after the last entry; TiffReader stops walking the chain when it is 0.
		nextIFDoffset = in.readInt();
	}

	IFDEntry getEntry(int tag) {
		for (int i = 0; i < entries.size(); i++) {
			IFDEntry e = (IFDEntry) entries.elementAt(i);
			if (e.tag == tag) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Returns the values of a SHORT or LONG tag, or null.
	 */
	int[] getInts(int tag) {
		IFDEntry e = getEntry(tag);
		// Any entry whose value is an int[] qualifies, so a RATIONAL tag yields numerator,
		// denominator pairs.
		return e != null && e.value instanceof int[] ? (int[]) e.value : null;
	}

	int getInt(int tag, int absent) {
		int[] v = getInts(tag);
		// An empty array counts as absent; otherwise only the first value is returned.
		return v == null || v.length == 0 ? absent : v[0];
	}

	/**
	 * Returns the entry whose TIFF 6.0 tag name is name, or null.
	 */
	public IFDEntry getEntryByName(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return getEntry(TAGS[i]);
			}
		}
		return null;
	}

	public int getImageWidth() {
		return getInt(256, 0);
	}

	public int getImageHeight() {
		return getInt(257, 0);
	}

	/**
	 * One entry per sample, extra samples included.
	 */
	public int[] getBitsPerSample() {
		int[] v = getInts(258);
		// Without the tag, one sample of 1 bit is assumed.
		return v == null ? new int[] { 1 } : v;
	}

	public int getCompression() {
		return getInt(259, 1);
	}

	public int getPhotometricInterpretation() {
		return getInt(262, 0);
	}

	public int[] getStripOffsets() {
		return getInts(273);
	}

	/**
	 * Samples per pixel without the extra samples.
	 */
	public int getSamplesPerPixel() {
		// Example: SamplesPerPixel 4 with one ExtraSamples value gives 3.
		return getInt(277, 1) - getExtraSamples();
	}

	public int getRowsPerStrip() {
		int rows = getInt(278, -1);
		// A missing, zero or negative value means the whole image is one strip.
		return rows <= 0 ? getImageHeight() : rows;
	}

	public int[] getStripByteCount() {
		return getInts(279);
	}

	public int getPredictor() {
		return getInt(317, 1);
	}

	public int[] getColorMap() {
		return getInts(320);
	}

	public int getExtraSamples() {
		int[] v = getInts(338);
		// Only the number of ExtraSamples values is used, not the values themselves.
		return v == null ? 0 : v.length;
	}

	public byte[] getJpegTables() {
		IFDEntry e = getEntry(347);
		return e != null && e.value instanceof byte[] ? (byte[]) e.value : null;
	}

	public int getJpegSOI() {
		return getInt(513, 0);
	}

	public int getJpegDataLength() {
		return getInt(514, 0);
	}

	public int getExifIFDpointer() {
		return getInt(34665, 0);
	}

	public int getInteroperabilityIFDPointer() {
		return getInt(40965, 0);
	}

	public int getNextIFDoffset() {
		return nextIFDoffset;
	}

	public void debug() {
		for (int i = 0; i < entries.size(); i++) {
			IFDEntry e = (IFDEntry) entries.elementAt(i);
			Object v = e.value;
			String text = v instanceof int[] ? Arrays.toString((int[]) v)
					: v instanceof byte[] ? ((byte[]) v).length + " bytes" : String.valueOf(v);
			Sys.out.println(e.tag + " (type " + e.type + ", count " + e.count + "): " + text);
		}
	}
}
