/*
 * Turns BMP pixel rows into packed ARGB ints and delivers them to an ImageConsumer. Subclasses
 * supply the raw bytes of each stored row through the two getByteRow methods. startProduction
 * fetches rows bottom-up and passes each one to convertRow, which picks a converter from the bit
 * count in the reader's info header, then hands the ints to setPixels. The reader field must be
 * set before any size or conversion call, because every width, height, palette and color model
 * lookup goes through it. One int buffer and one byte buffer are reused for every row of a pass.
 */
package com.cytania.reader.bmp;

import com.cytania.reader.ImageProducerAdapter;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;

/**
 * Base class for Bmp ImageProducer.
 */
abstract class BmpImageProducer extends ImageProducerAdapter {

	/**
	 * Holds the two message prefixes: entry 0 for an unsupported bit count and entry 1 for logged
	 * conversion failures.
	 */
	static private String[] messages2;
	static {
		String[] messages = new String[2];
		messages[0] = decode("");
		messages[1] = decode("");
		
		messages2 = messages;
	}

	/**
	 * Decodes a message string stored XOR-encoded with a rotating 5-value key.
	 */
	private static String decode(String s) {
		// Each char is XORed with a key chosen by its index mod 5, so the same call turns an
		// encoded string back into its plain form; the result is interned.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 11;
				break;
			case 1:
				key = 99;
				break;
			case 2:
				key = 126;
				break;
			case 3:
				key = 127;
				break;
			default:
				key = 77;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Shared with the subclasses, whose constructors assign it; getWidth, getHeight and every
	 * converter read through it.
	 */
	BmpReader reader;

	/**
	 * Uses the default RGB model, which matches the 0xAARRGGBB ints that each converter writes.
	 */
	protected ColorModel model = ColorModel.getRGBdefault();

	public int getWidth() {
		return reader.infoHeader.getWidth();
	}

	public int getHeight() {
		return reader.infoHeader.getHeight();
	}

	public short getBitCount()
	{
		return reader.infoHeader.getBitCount();
	}

	/**
	 * Reuses the given buffer only when it has exactly width entries, otherwise allocates a new
	 * one. Pixels are written starting at offset. An IOException from a palette converter is
	 * printed and the buffer is returned as far as it was filled, so a bad row does not stop the
	 * image. A depth other than 1, 4, 8, 16, 24 or 32 throws IllegalArgumentException.
	 */
	int[] convertRow(int[] pixels, int offset, byte[] bytes) {
		short bitcount = getBitCount();
		int width = getWidth();
		if (pixels == null || pixels.length != width) {
			pixels = new int[width];
		}
		switch (bitcount) {
		case 1:
		case 4:
			try {
				return convertPackedIndexed(pixels, offset, bytes, width, bitcount);
			} catch (IOException e) {
				System.out.println(messages2[1]+e.getMessage());
				return pixels;
			}

		case 8:
			if (reader.palette != null) {
				try {
					return convertIndexed8(pixels, offset, bytes, width);
				} catch (IOException e) {
					System.out.println(messages2[1]+e.getMessage());
					return pixels;
				}
			}
			// An 8-bit row with no palette is read as gray, with each byte going into R, G and B
			// alike.
			return convertGrayRow(pixels, offset, bytes, width);

		case 16:
			return convert16Bit(pixels, offset, bytes, width);

		case 24:
			return convert24Bit(pixels, offset, bytes, width);

		case 32: {
			if(reader.useBitMasks) {
				return convert32BitMasked(pixels, offset, bytes, width);
			}
			return convert32Bit(pixels, offset, bytes, width);
		}
		}
		throw new IllegalArgumentException(messages2[0]+bitcount);
	}

	int[] convertGrayRow(int[] pixels, int offset, byte[] bytes, int width) {
		for (int x = 0; x < width; x++) {
			// For example, byte 0x80 becomes 0xFF808080.
			pixels[x + offset] = 0xff000000 |
								 ((bytes[x] & 0xff) << 16) +
								 ((bytes[x] & 0xff) << 8) +
								 (bytes[x] & 0xff);
		}
		return pixels;
	}

	/**
	 * For 1 bit, pixel x is bit 7 - x%8 of byte x/8, so x = 10 reads bit 5 of byte 1. For 4 bits,
	 * even x takes the high nibble of byte x/2. The index is multiplied by 4 because each palette
	 * entry is four bytes.
	 */
	int[] convertPackedIndexed(int[] pixels, int offset, byte[] bytes, int width, int bits) throws IOException {
		for (int x = 0; x < width; x++)
		{
			// 0xff is done to make byte unsigned
			// the leftmost pixel is in the high bits
			int idx = bits == 1 ? ((bytes[x >> 3] >> (7 - (x & 7))) & 1) * 4
					: ((bytes[x / 2] >> ((1 - (x & 0x1)) * 4)) & 0xf) * 4;
			// Palette entries are stored blue, green, red, then a fourth byte that is skipped;
			// alpha is forced opaque.
			pixels[x + offset] = ((reader.palette[idx] & 0xff) |
			((reader.palette[idx + 1] & 0xff) << 8) |
			((reader.palette[idx + 2] & 0xff) << 16) | 0xff000000);
		}
		// a single channel was requested
		if (getChannelToRead() != -1) {
			return extractChannel(pixels, offset);
		}
		return pixels;
	}

	int[] convertIndexed8(int[] pixels, int offset, byte[] bytes, int width) throws IOException
	{
		for (int x = 0; x < width; x++)
		{
			// 0xff is done to make byte unsigned
			int idx = (bytes[x] & 0xff) * 4;
			pixels[x + offset] = ((reader.palette[idx] & 0xff) |
			((reader.palette[idx + 1] & 0xff) << 8) |
			((reader.palette[idx + 2] & 0xff) << 16) | 0xff000000);
		}
		// a single channel was requested
		if (getChannelToRead() != -1) {
			return extractChannel(pixels, offset);
		}
		return pixels;
	}

	/**
	* convert 16 bits pixel to pixel data
	*/
	int[] convert16Bit(int[] pixels, int offset, byte[] bytes, int width)
	{
		for (int x = 0; x < width; x++)
		{
			int idx = x << 1;
			// The two bytes are little-endian: 0x34 then 0x12 give pix 0x1234, which ccModel16
			// maps to ARGB.
			int pix = ((bytes[idx + 1] & 0xff) << 8) + (bytes[idx] & 0xff);
			pixels[x + offset] = (reader.ccModel16.getRGB(pix));
		}
		// a single channel was requested
		if (getChannelToRead() != -1) {
			return extractChannel(pixels, offset);
		}
		return pixels;
	}
	/**
	* convert 24bits pixel to pixel data
	*/
	int[] convert24Bit(int[] pixels, int offset, byte[] bytes, int width)
	{
		for (int x = 0; x < width; x++)
		{
			int idx = x * 3;
			// Bytes are stored blue, green, red, so 0x0A, 0x14, 0x1E give 0xFF1E140A.
			pixels[x + offset] = 0xff000000 |
								 ((bytes[idx + 2] & 0xff) << 16) +
								 ((bytes[idx + 1] & 0xff) << 8) +
								 (bytes[idx] & 0xff);			
		}
		// a single channel was requested
		if (getChannelToRead() != -1) {
			return extractChannel(pixels, offset);
		}
		return pixels;
	}

	/**
	* convert 32bits pixel to pixel data
	*/
	int[] convert32Bit(int[] pixels, int offset, byte[] bytes, int width)
	{
		for (int x = 0; x < width; x++)
		{
			int idx = x * 4;
			// the fourth byte is reserved, not alpha
			pixels[x + offset] = 0xff000000 |
								 ((bytes[idx + 2] & 0xff) << 16) +
								 ((bytes[idx + 1] & 0xff) << 8) +
								 (bytes[idx] & 0xff);			
		}
		// a single channel was requested
		if (getChannelToRead() != -1) {
			return extractChannel(pixels, offset);
		}
		return pixels;
	}


	/**
	* convert 32bits pixel to pixel data using
	* color RGB bitmask
	*/
	int[] convert32BitMasked(int[] pixels, int offset, byte[] bytes, int width)
	{
		for (int x = 0; x < width; x++)
		{
			int idx = x * 4;
			// The fourth byte goes into the top 8 bits so that colorModel32's masks can test all
			// 32 bits. The parts cover separate bits, so mixing | and + gives the same value.
			int pix =
					// 0xff is done to make byte unsigned
					((bytes[idx + 3] & 0xff) << 24) |
					((bytes[idx + 2] & 0xff) << 16) +
					((bytes[idx + 1] & 0xff) << 8) +
					(bytes[idx] & 0xff);
			pixels[x + offset] = reader.colorModel32.getRGB(pix);            
		}
		// a single channel was requested
		if (getChannelToRead() != -1) {
			return extractChannel(pixels, offset);
		}
		return pixels;
	}

	ColorModel getColorModel()
	{
		return model;
	}

	/**
	 * Both forms take a row index in file storage order, as startProduction computes it. The
	 * two-argument form may fill and return the given buffer.
	 */
	protected abstract byte[] getByteRow(int row) throws IOException;

	protected abstract byte[] getByteRow(int row, byte[] buffer) throws IOException;

	/**
	 * Registers the consumer and sends the model, hints and dimensions before any pixels. An
	 * IOException while reading ends the image with IMAGEERROR; otherwise it ends with
	 * STATICIMAGEDONE.
	 */
	public void startProduction(ImageConsumer ic)
	{
		addConsumer(ic);
		int width = getWidth();
		int height = getHeight();
		ColorModel model = getColorModel();
		setColorModel(model);
		setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
				| ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
		if(roi == null) {
			setDimensions(width, height);
		} else {
			setDimensions(roi.width, roi.height);
		}
		try
		{
			// Row 0 is read here only to create the byte and int buffers that the loop then
			// reuses.
			byte[] bytes = getByteRow(0);
			int[] intRow = convertRow(null, 0, bytes);

			if(roi == null) {
				for (int y = 0; y < height; y++)
				{
					// BMP rows are stored bottom-up
					bytes = getByteRow(height - (y + 1), bytes);
					setPixels(0, y, width, 1, model, convertRow(intRow, 0, bytes), 0, width);
				}
			} else {
				for (int y = roi.y; y < roi.y + roi.height; y++)
				{
					// Only region rows are read; with height 100 and roi.y 10, the first fetch is
					// stored row 100 - 11 = 89.
					bytes = getByteRow(height - (y + 1), bytes);
					setPixels(0, y, roi.width, 1, model, convertRow(intRow, 0, bytes), roi.x, roi.width);
				}				
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			imageComplete(ImageConsumer.IMAGEERROR);
			return;
		}
		imageComplete(ImageConsumer.STATICIMAGEDONE);
	}
}
