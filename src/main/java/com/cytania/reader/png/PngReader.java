/*
 * Reads the chunks of a PNG file once into a bag keyed by type and picks a pixel reader from the
 * IHDR colour type and depth. readImage joins and inflates the IDAT data, then deinterlaces or
 * unfilters it. It downsamples the ARGB rows by a whole-number step, clips them to the region of
 * interest and sends them to a PngImageProducer. getProducer and setROI set the targetSize and roi
 * fields that readImage reads, so they must be called before it.
 */
package com.cytania.reader.png;

import com.cytania.reader.AbstractImageReader;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.IOutils;
import com.cytania.util.HashBag;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

/**
 * Reads PNG images: all colour types and depths, plain or Adam7 interlaced.
 */
public class PngReader extends AbstractImageReader {
	public static boolean controlFlag;
	public static boolean opaqueFlag;

	static final byte[] SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 };

	RandomAccessRO input;
	/**
	 * Null means full size; set by getProducer(int, int).
	 */
	Dimension targetSize;
	/**
	 * Clipping rectangle in downsampled pixels; null keeps the whole image.
	 */
	Rectangle roi;
	/** the chunks read, by type; IDAT chunks in file order */
	protected HashBag list = new HashBag();
	/** false when the chunks are in list already */
	protected boolean firstRead = true;
	PixelReader pixelReader;

	protected PngReader() {
	}

	public PngReader(RandomAccessRO input) throws IOException {
		this.input = input;
		// Must run before createProducer, which reads IHDR and PLTE from list.
		readChunks();
		createProducer();
	}

	public static boolean canRead(byte[] data) {
		// data needs at least 8 bytes or Arrays.equals throws; any bytes after the signature are
		// ignored.
		return Arrays.equals(data, 0, SIGNATURE.length, SIGNATURE, 0, SIGNATURE.length);
	}

	private void readChunks() throws IOException {
		if (!firstRead) {
			return;
		}
		byte[] signature = new byte[SIGNATURE.length];
		input.seek(0);
		input.readFully(signature);
		if (!canRead(signature)) {
			throw new IOException("not a PNG file");
		}
		PNGchunkFactory factory = new PNGchunkFactory();
		// A chunk needs at least 12 bytes (length, type, CRC), so the loop ends when fewer remain.
		while (input.getFilePointer() + 12 <= input.length()) {
			long pos = input.getFilePointer();
			int length = IOutils.readInt4D(input);
			// a cut file or a bad length ends the chunks
			if (length < 0 || pos + 12 + length > input.length()) {
				break;
			}
			input.seek(pos);
			PNGchunk chunk = factory.readChunk(input);
			list.put(Integer.valueOf(chunk.getType()), chunk);
			if (chunk.getType() == PNGchunk.IEND) {
				break;
			}
		}
		firstRead = false;
		if (getHeader() == null) {
			throw new IOException("PNG file without IHDR");
		}
	}

	private IHDRchunk getHeader() {
		return (IHDRchunk) list.get(Integer.valueOf(PNGchunk.IHDR), 0);
	}

	/**
	 * Creates the pixel reader for the colour type and depth.
	 */
	protected void createProducer() {
		if (getColorType() == PNGchunk.PALETTE) {
			pixelReader = PngPixelReaders.createPaletteReader(getColorDepth(),
					(PLTEchunk) list.get(Integer.valueOf(PNGchunk.PLTE), 0));
		} else {
			pixelReader = PngPixelReaders.createReader(getColorDepth(), getColorType());
		}
	}

	ColorModel createColorModel() {
		return ColorModel.getRGBdefault();
	}

	/**
	 * Inflates the IDAT data and sends the pixels to p, as ARGB or, for a
	 * channel of 0 or more, as grey from that byte of each ARGB pixel.
	 */
	void readImage(int channel, PngImageProducer p) throws IOException {
		int width = getWidth();
		int height = getHeight();
		int bitsPerPixel = getBitCount();
		// Packed pixel bytes rounded up, plus one filter byte: width 10 at 4 bits gives (40 + 7) /
		// 8 + 1 = 6.
		int rowBytes = (int) (((long) width * bitsPerPixel + 7) / 8) + 1;
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		// IDAT payloads are joined in file order, since one zlib stream may span several chunks.
		for (int i = 0; i < list.getCount(Integer.valueOf(PNGchunk.IDAT)); i++) {
			idat.write(((AbstractChunk) list.get(Integer.valueOf(PNGchunk.IDAT), i)).getData());
		}
		InputStream in = new InflaterInputStream(new ByteArrayInputStream(idat.toByteArray()));
		int[] image = null;
		if (getInterlaceMethod() == 1) {
			// An Adam7 image is decoded whole into an int array up front; other images are read
			// row by row from the unfiltered stream.
			image = new Adam7Deinterlacer(bitsPerPixel, width, height, rowBytes).deinterlace(in, pixelReader);
		} else {
			in = new UnfilterInputStream(in, bitsPerPixel, rowBytes);
		}
		// Smallest whole step that fits targetSize: width 101 at lod 1 gives target 51, so step
		// (101 + 50) / 51 = 2 and targetWidth 51.
		int step = targetSize == null ? 1 : (width + targetSize.width - 1) / targetSize.width;
		int targetWidth = (width + step - 1) / step;
		int[] row = new int[width];
		int[] target = new int[targetWidth];
		int x0 = roi == null ? 0 : roi.x;
		int w0 = roi == null ? targetWidth : roi.width;
		for (int y = 0; y < height; y++) {
			if (image != null) {
				System.arraycopy(image, y * width, row, 0, width);
			} else {
				// Each row is read in full, even one skipped below, so the stream stays aligned;
				// reset keeps reader state from carrying across rows.
				pixelReader.reset();
				for (int x = 0; x < width; x++) {
					row[x] = pixelReader.readPixel(in);
				}
			}
			// Keeps every step-th row inside the ROI rows: step 2, roi.y 10 and height 5 keep y =
			// 20, 22, ..., 28.
			if (y % step != 0 || roi != null && (y / step < roi.y || y / step >= roi.y + roi.height)) {
				continue;
			}
			for (int x = 0; x < targetWidth; x++) {
				int v = row[x * step];
				if (channel >= 0) {
					// Channel 0 is blue, 1 green, 2 red and 3 alpha: channel 2 of 0xFF336699 gives
					// grey 0xFF333333.
					int c = (v >> (channel * 8)) & 0xFF;
					v = 0xFF000000 | c << 16 | c << 8 | c;
				}
				target[x] = v;
			}
			// Sends w0 pixels from target[x0] to column 0 of downsampled row y / step.
			p.setPixels(0, y / step, w0, 1, createColorModel(), target, x0, targetWidth);
		}
		p.imageComplete(ImageConsumer.STATICIMAGEDONE);
	}

	protected int getWidth() {
		return getHeader().getWidth();
	}

	protected int getHeight() {
		return getHeader().getHeight();
	}

	protected int getColorDepth() {
		return getHeader().getColorDepth();
	}

	public int getColorType() {
		return getHeader().getColorType();
	}

	public int getInterlaceMethod() {
		return getHeader().getInterlaceMethod();
	}

	public int getFilterMethod() {
		return getHeader().getFilterMethod();
	}

	/**
	 * Bits per pixel.
	 */
	protected int getBitCount() {
		// Samples per pixel by colour type: grey 1, RGB 3, palette 1, grey-alpha 2, RGBA 4; RGBA
		// at 16 bits is 64 bits.
		int[] samples = { 1, 0, 3, 1, 2, 0, 4 };
		return getColorDepth() * samples[getColorType()];
	}

	public int getImageCount() {
		return 1;
	}

	public ImageProducer getProducer(int imageIndex) {
		// Clears any earlier downsampling, so the lod overload must set targetSize after calling
		// this.
		targetSize = null;
		PngImageProducer p = new PngImageProducer(this, getListener(imageIndex));
		p.setROI(roi);
		return p;
	}

	/**
	 * Returns a producer of the image at a smaller size: each side is divided
	 * by 2 to the power of lod.
	 */
	public ImageProducer getProducer(int imageIndex, int lod) {
		PngImageProducer p = (PngImageProducer) getProducer(imageIndex);
		int f = 1 << lod;
		// Rounds each side up: lod 2 turns width 1001 into 251.
		targetSize = new Dimension((getWidth() + f - 1) / f, (getHeight() + f - 1) / f);
		return p;
	}

	public int getWidth(int imageIndex) {
		return getWidth();
	}

	public int getHeight(int imageIndex) {
		return getHeight();
	}

	public void setROI(int imageIndex, Rectangle r) {
		roi = r;
	}

	public int getChannelCount(int imageIndex) {
		switch (getColorType()) {
		case 0:
			return 1;
		case 4:
			return 2;
		case 6:
			return 4;
		default:
			return 3;
		}
	}
}
