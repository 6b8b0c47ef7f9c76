/*
 * Parses the file and info headers once in the constructor, turns any bit-field masks into colour
 * models and loads any palette into a B, G, R, 0 array. Pixel decoding is left to a producer that
 * gets this reader and its own view of the source. getProducer picks the RLE producer for
 * compression 1 or 2 and the raw producer otherwise, then applies the region set by setROI.
 */
package com.cytania.reader.bmp;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

/**
 * Reads Windows and OS/2 bitmaps: 1, 4, 8, 16, 24 and 32 bits per pixel,
 * uncompressed, RLE8, RLE4 or with bit fields.
 */
public class BmpReader extends AbstractImageReader {
	public static boolean debug;

	RandomAccessRO source;
	BitmapFileHeader fileHeader;
	BitmapInfoHeader infoHeader;
	/** B, G, R, 0 quads; null without a palette */
	byte[] palette;
	boolean useBitMasks;
	ColorModel ccModel16;
	ColorModel colorModel32;
	Rectangle roi;

	public BmpReader(File f) throws IOException {
		this(RandomAccessFactory.createRO(f, RandomAccessRO.LITTLE_ENDIAN));
	}

	public BmpReader(RandomAccessRO source) throws IOException {
		this.source = source;
		source.setByteOrder(RandomAccessRO.LITTLE_ENDIAN);
		source.seek(0);
		fileHeader = new BitmapFileHeader(source);
		infoHeader = new BitmapInfoHeader(source);
		// The palette follows the 14-byte file header and the info header, so a 40-byte header
		// puts it at byte 54.
		long pos = 14 + infoHeader.size;
		int bits = infoHeader.getBitCount();
		int red = 0x7C00, green = 0x03E0, blue = 0x001F, alpha = 0;
		if (infoHeader.compression == 3) {
			// For compression 3 the masks start right after the first 40 bytes of the info header.
			source.seek(14 + 40);
			red = source.readInt();
			green = source.readInt();
			blue = source.readInt();
			// A header of 56 bytes or more contains the masks itself, so pos stays. A 40-byte
			// header is followed by three separate masks, which moves pos 12 bytes on, from 54 to
			// 66.
			if (infoHeader.size >= 56) {
				alpha = source.readInt();
			} else {
				pos += 12;
			}
			// Only 32-bit images get colorModel32. A 16-bit image gets ccModel16 with or without
			// bit fields, using the 5-5-5 defaults when there are none.
			useBitMasks = bits == 32;
		}
		if (bits == 16) {
			ccModel16 = new DirectColorModel(16, red, green, blue);
		} else if (bits == 32 && useBitMasks) {
			colorModel32 = alpha != 0 ? new DirectColorModel(32, red, green, blue, alpha)
					: new DirectColorModel(32, red, green, blue);
		}
		if (bits <= 8) {
			readPalette(pos, bits);
		}
	}

	private void readPalette(long pos, int bits) throws IOException {
		// OS/2 core headers store 3-byte triples and the others 4-byte quads. Both are kept as
		// quads whose fourth byte stays 0.
		int entrySize = infoHeader.size == 12 ? 3 : 4;
		// When clrUsed is 0, n is 2^bits. The array holds at least 2^bits entries, so every index
		// a pixel can hold has an entry, and unread entries stay 0.
		int n = infoHeader.clrUsed != 0 ? infoHeader.clrUsed : 1 << bits;
		palette = new byte[4 * Math.max(n, 1 << bits)];
		source.seek(pos);
		for (int i = 0; i < n; i++) {
			source.readFully(palette, 4 * i, 3);
			if (entrySize == 4) {
				source.read();
			}
		}
	}

	public int getImageCount() {
		return 1;
	}

	public ImageProducer getProducer(int imageIndex) {
		try {
			// each producer closes its own view of the source
			RandomAccessRO view = RandomAccessFactory.createRO(source, 0, (int) source.length());
			ImageProducerAdapter p = infoHeader.compression == 1 || infoHeader.compression == 2
					? (ImageProducerAdapter) new BmpRleImageProducer(view, getListener(imageIndex), this)
					: new BmpRawImageProducer(view, getListener(imageIndex), this);
			p.setROI(roi);
			return p;
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * The producer of one channel as grey (0 blue, 1 green, 2 red).
	 */
	public ImageProducer getProducer(int imageIndex, int channel) {
		ImageProducerAdapter p = (ImageProducerAdapter) getProducer(imageIndex);
		p.setChannelToRead(channel);
		return p;
	}

	public int getWidth(int imageIndex) {
		return infoHeader.getWidth();
	}

	public int getHeight(int imageIndex) {
		return infoHeader.getHeight();
	}

	public void setROI(int imageIndex, Rectangle r) {
		roi = r;
	}

	public int getChannelCount(int imageIndex) {
		return 3;
	}
}
