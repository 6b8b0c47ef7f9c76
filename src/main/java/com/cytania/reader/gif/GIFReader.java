/*
 * Reads a GIF file or byte range and splits it into pages, one per image. The constructor reads
 * the six-byte signature, the logical screen descriptor and an optional global color table. It
 * then keeps building GIFPage objects from the current file pointer; a page with an image leaves
 * the pointer just past its data, so the next page starts there. Reading stops at the trailer byte
 * or at a page without an image. Regions of interest stored per page are handed to each producer
 * created afterwards.
 */
package com.cytania.reader.gif;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * GIF image reader.
 * 
 */
public class GIFReader extends AbstractImageReader {
	public static final byte[] GIF_SIGNATURE_87A = { 'G', 'I', 'F', '8', '7', 'a' };
	public static final byte[] GIF_SIGNATURE_89A = { 'G', 'I', 'F', '8', '9', 'a' };

	public static final int IMAGE_SEPARATOR = 0x2c;

	RandomAccessRO source;
	Vector pages = new Vector();
	ColorTable globalColorTable;

	Rectangle[] regionsOfInterest;

	public GIFReader(File f) throws IOException {
		// File and byte sources are opened little-endian, the byte order GIF uses for multibyte
		// values.
		this(RandomAccessFactory.createRO(f, RandomAccessRO.LITTLE_ENDIAN));
	}

	public GIFReader(byte[] src) throws IOException {
		this(RandomAccessFactory.createRO(src, RandomAccessRO.LITTLE_ENDIAN));
	}

	/**
	 * Creates reader from given byte array.
	 * 
	 * 
	 * @param b
	 *                byte array which contains GIF image
	 * @param from
	 *                offset from start of <tt>b</tt>
	 * @param length
	 *                length of the image
	 */
	public GIFReader(byte[] b, int from, int length) throws IOException {
		this(RandomAccessFactory.createRO(b, from, length, RandomAccessRO.LITTLE_ENDIAN));
	}

	public GIFReader(RandomAccessRO source) throws IOException {
		this(source, 0);
	}

	public GIFReader(RandomAccessRO source, long offset) throws IOException {
		this.source = source;
		byte[] hdr = new byte[6];
		source.seek(offset);
		// The six signature bytes are skipped here; canRead is what tests them.
		source.readFully(hdr);

		// pos is the byte after the signature, where the screen descriptor begins.
		long pos = source.getFilePointer();
		ScreenDescriptor sd = new ScreenDescriptor(source, pos);

		if (sd.hasGlobalColorTable()) {
			globalColorTable = new ColorTable(source, source.getFilePointer(), sd.getColorMapSize());
		}

		do {
			GIFPage page = readPage(source.getFilePointer());
			// extensions after the last image make a page without one
			if (page == null || page.imageDescriptor == null)
				break;
			pages.addElement(page);
		} while (true);

		// One slot per image; each slot stays null until setROI fills it.
		regionsOfInterest = new Rectangle[getImageCount()];
	}

	/**
	 * Matches either signature in the first six bytes; b must hold at least six bytes, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public static boolean canRead(byte[] b) {
		boolean matches = true;
		for (int i = 0; i < 6; i++) {
			matches &= (b[i] == GIF_SIGNATURE_87A[i]);
		}
		if (!matches) {
			matches = true;
			for (int i = 0; i < 6; i++) {
				matches &= b[i] == GIF_SIGNATURE_89A[i];
			}
		}
		return matches;
	}

	private GIFPage readPage(long pos) throws IOException {
		source.seek(pos);
		int c = source.read();
		// ';' (0x3b) is the trailer. GIFPage rereads from pos, so the byte consumed here is read
		// again.
		if (c == ';') { // trailer
			return null;
		}
		return new GIFPage(source, pos, globalColorTable);
	}

	public int getImageCount() {
		return pages.size();
	}

	public int getWidth(int page) {
		GIFPage p = (GIFPage) pages.elementAt(page);
		return p.imageDescriptor.width;
	}

	public int getHeight(int page) {
		GIFPage p = (GIFPage) pages.elementAt(page);
		return p.imageDescriptor.height;
	}

	public int getChannelCount(int page) {
		GIFPage p = (GIFPage) pages.elementAt(page);
		// Three color channels, plus alpha when the first graphic control extension turns on
		// transparency.
		return p.useTransparentColor() ? 4 : 3;
	}

	public void setROI(int page, Rectangle r) {
		// The region is read when a producer is created, so it applies to producers made after
		// this call.
		regionsOfInterest[page] = r;
	}

	public ImageProducer getProducer(int page) {
		GIFPage p = (GIFPage) pages.elementAt(page);
		ImageProducerAdapter ipa = new GIFPageProducer(p, getListener(page));
		// The region is null if setROI was never called for this page.
		ipa.setROI(regionsOfInterest[page]);
		return ipa;
	}

	public ImageProducer getProducer(int page, int imageOrder) {
		GIFPage p = (GIFPage) pages.elementAt(page);
		ImageProducerAdapter ipa = new GIFPageProducer(p, imageOrder, getListener(page));
		ipa.setROI(regionsOfInterest[page]);
		return ipa;
	}

	public GIFPage getPage(int id) {
		return (GIFPage) pages.elementAt(id);
	}
}
