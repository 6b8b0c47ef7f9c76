/*
 * Reads each strip's stored bytes from the input at its recorded offset and expands them through a
 * row decoder into whole rows of packed samples. It then converts each row to int pixels and hands
 * the rows to doSend one at a time. readStrip reads and decodes one strip, and doWork walks the
 * strips in order over either the whole image or only the strips that overlap roi, keeping a
 * running count of rows sent. The pixel converter must be set before doWork runs, or it throws on
 * the first row.
 */
package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;
import java.io.IOException;

class StripDecoder extends StripedImageProducer {

	PredictiveRowDecoder rowDecoder;

	public StripDecoder(RandomAccessRO in, ImageFileDirectory dir, int endian, ActionListener listener) {
		super(in, dir, endian, listener);
		// Only predictor value 2 installs a horizontal predictor, built from the bit depth of the
		// first sample; any other value passes null.
		HorizontalPredictor hp = dir.getPredictor() == 2 ? HorizontalPredictor
				.getPredictor(samplesPerPixel, dir.getBitsPerSample()[0], byteOrder) : null;
		rowDecoder = new PredictiveRowDecoder(hp, imageWidth);
	}

	byte[] readStrip(int index) throws IOException {
		if (index < 0 || index >= stripOffsets.length || index >= stripByteCounts.length) {
			throw new IOException("Invalid strip index: " + index);
		}
		int startY = index * rowsPerStrip;
		// The last strip holds whatever rows remain: with imageHeight 100, rowsPerStrip 16 and 7
		// strips, it gets 100 - 96 = 4 rows.
		int endY = index != stripOffsets.length - 1 ? startY + rowsPerStrip : startY + imageHeight
				- (stripOffsets.length - 1) * rowsPerStrip;
		int height = endY - startY;
		int bipp = 0;

		for (int b : directory.getBitsPerSample()) {
			bipp += b;
		}
		// Rows are padded to whole bytes, so width 10 at 12 bits per pixel gives (120 + 7) / 8 =
		// 15 bytes.
		int bytesInRow = (imageWidth * bipp + 7) / 8;
		// This is computed in long so that an oversized width times height is caught by the check
		// below instead of wrapping.
		long stripSize = (long) bytesInRow * height;
		if (height < 0 || stripSize < 0 || stripSize > Integer.MAX_VALUE) {
			throw new IOException("Invalid strip size for strip " + index);
		}
		byte[] strip = new byte[(int) stripSize];

		long offset = stripOffsets[index];
		int byteCount = stripByteCounts[index];
		if (offset < 0 || byteCount < 0 || offset + byteCount > in.length()) {
			throw new IOException("Strip " + index + " exceeds file bounds");
		}
		in.seek(offset);

		// This buffer is sized by the stored byte count, while strip is sized by the row geometry;
		// the decoder fills strip from this buffer.
		byte[] buffer = new byte[byteCount];

		in.readFully(buffer);

		rowDecoder.decodeStrip(strip, bipp, bytesInRow, buffer, height);
		return strip;
	}

	private static String errorMessage2 = decode("");

	// XOR-decodes an obfuscated string with a repeating 5-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 100;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 110;
				break;
			case 3:
				key = 92;
				break;
			default:
				key = 39;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	protected void doWork() throws IOException {
		// row counter shared across all strips
		int sent = 0;
		int bytesInRow = (imageWidth * bipp + 7) / 8;
		if (roi == null) {
			for (int stripIndex = 0; stripIndex < stripOffsets.length; stripIndex++) {
				byte[] strip = readStrip(stripIndex);

				int stripHeight = stripIndex != stripOffsets.length - 1 ? rowsPerStrip : imageHeight
						- (stripOffsets.length - 1) * rowsPerStrip;
				for (int rowInStrip = 0; rowInStrip < stripHeight; rowInStrip++) {

					// Rows in strip start at multiples of bytesInRow, so each row is copied out on
					// its own before conversion.
					byte[] rowBuffer = new byte[bytesInRow];
					System.arraycopy(strip, rowInStrip * bytesInRow, rowBuffer, 0, rowBuffer.length);
					int[] imageRow = new int[imageWidth];
					if (pixelConverter != null) {
						pixelConverter.convert(imageRow, 0, rowBuffer, imageWidth);
						pixelRow = imageRow;
						// This guard keeps doSend from receiving any row beyond imageHeight.
						if (sent < imageHeight) {
							// A channelToRead of -1 sends the full pixels; any other value sends
							// the pixels returned by extractChannel.
							if (channelToRead != -1) {
								int[] pixels = extractChannel(pixelRow, 0);
								doSend(pixels, sent++, imageWidth, 1);
							} else {
								doSend(pixelRow, sent++, imageWidth, 1);
							}
						}

					} else {
						throw new RuntimeException(errorMessage2);
					}
				}
			}
		} else {
			int stripFrom = roi.y / rowsPerStrip;
			// With roi.y 20, height 30 and rowsPerStrip 16, strips 1 through 3 are read (50 / 16 +
			// 1 = 4, exclusive), capped at the strip count.
			int stripTo = Math.min((roi.y + roi.height) / rowsPerStrip + 1, stripOffsets.length);

			// This is the byte offset of the region's left edge within a row, rounded up to a
			// whole byte.
			int xStartInBytes = (roi.x * bipp + 7) / 8;
			int roiRowBytes = (roi.width * bipp + 7) / 8;

			for (int stripIndex = stripFrom; stripIndex < stripTo; stripIndex++) {
				byte[] strip = readStrip(stripIndex);

				int stripHeight = stripIndex != stripOffsets.length - 1 ? rowsPerStrip : imageHeight
						- (stripOffsets.length - 1) * rowsPerStrip;
				for (int rowInStrip = 0; rowInStrip < stripHeight; rowInStrip++) {
					int rowNumber = (stripIndex * rowsPerStrip) + rowInStrip;
					if (rowNumber < roi.y) {
						continue;
					}
					if (rowNumber > roi.y + roi.height) {
						break;
					}
					byte[] rowBuffer = new byte[roiRowBytes];
					System.arraycopy(strip, rowInStrip * bytesInRow + xStartInBytes, rowBuffer, 0, rowBuffer.length);
					int[] imageRow = new int[roi.width];
					if (pixelConverter != null) {
						pixelConverter.convert(imageRow, 0, rowBuffer, roi.width);
						pixelRow = imageRow;
						// sent counts region rows, so at most roi.height rows are sent, starting
						// at row roi.y; once sent reaches roi.height, the rest of the strip is
						// skipped.
						if (sent < roi.height) {
							if (channelToRead != -1) {
								int[] pixels = extractChannel(pixelRow, 0);
								doSend(pixels, roi.y + sent++, roi.width, 1);
							} else {
								doSend(pixelRow, roi.y + sent++, roi.width, 1);
							}
						} else {
							break;
						}

					} else {
						throw new RuntimeException(errorMessage2);
					}
				}
			}
		}
	}
}
