/*
 * Streams uncompressed, planar channel data from the reader's input to AWT image consumers one row
 * at a time. A constructor copies size, depth, mode and data position from PSDReader and picks a
 * PixelConverter. startProduction then sets up each consumer, calls readRow for every row in the
 * region of interest, hands the converted row to deliverRows, and finally signals completion.
 * rowBuffer and planeBuffers are allocated once and reused for every row, so each row is delivered
 * before the next is read.
 */
package com.cytania.reader.psd;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;

/**
 * Helper class for psd image producing.
 */
class ChannelImageProducer extends ImageProducerAdapter {

	int[] rowBuffer;
	Object[] planeBuffers;
	int planeCount;
	/**
	 * Bytes one channel row takes: width times depth bits rounded up to whole bytes, so width 10
	 * at depth 1 gives (10 + 7) / 8 = 2.
	 */
	int bytesPerRow;
	/**
	 * Bytes per whole channel; readRow places channels back to back after the compression word.
	 */
	int planeSize;

	RandomAccessRO input;
	long dataOffset;
	int channelCount;
	/**
	 * Which stored channel feeds each plane buffer, in the order the converter reads its inputs.
	 */
	int[] channelIndices;
	PixelConverter converter;

	// info from PSDReader
	protected Rectangle roi;
	protected int width;
	protected int height;
	protected int depth;
	protected int mode;
	PSDReader psdReader;

	public ChannelImageProducer(PSDReader psdReader, ActionListener listener) {
		setListener(listener);
		this.psdReader = psdReader;
		channelCount = psdReader.header.getChannels();
		// The last image bounds entry limits which rows and columns are delivered; null means the
		// whole image.
		roi = psdReader.imageBounds[psdReader.getImageCount() - 1];
		width = psdReader.header.getWidth();
		height = psdReader.header.getHeight();
		depth = psdReader.header.getDepth();
		mode = psdReader.header.getMode();
		input = psdReader.input;
		dataOffset = psdReader.imageDataOffset;
		converter = PixelConverterFactory.createPixelConverter(mode, depth, psdReader.colorModeData.colors);

		// number of planes that make up one pixel in this color mode
		switch (mode) {
		case 0:
		case 1:
		case 2:
		case 7:
		case 8: {
			planeCount = 1;
			// A new int array holds 0, so single-plane modes read the first stored channel.
			channelIndices = new int[1];
			break;
		}
		case 3:
		case 9: {
			planeCount = 3;
			channelIndices = new int[] { 0, 1, 2 };
			break;
		}
		case 4:
			planeCount = 4;
			channelIndices = new int[] { 0, 1, 2, 3 };
			break;
		}
		rowBuffer = new int[width];
		planeBuffers = new Object[planeCount];
		bytesPerRow = ((width * depth) + 7) / 8;
		for (int i = 0; i < planeBuffers.length; i++) {
			planeBuffers[i] = new byte[bytesPerRow];
		}
		planeSize = bytesPerRow * height;
	}

	/**
	 * Renders one chosen channel as grayscale: mode is forced to 1 so the grayscale converter is
	 * picked, and the only plane reads the given channel index.
	 */
	public ChannelImageProducer(PSDReader psdReader, int channel, ActionListener listener) {
		setListener(listener);
		this.psdReader = psdReader;
		channelCount = psdReader.header.getChannels();
		roi = psdReader.imageBounds[psdReader.getImageCount() - 1];
		width = psdReader.header.getWidth();
		height = psdReader.header.getHeight();
		depth = psdReader.header.getDepth();
		mode = 1;
		input = psdReader.input;
		dataOffset = psdReader.imageDataOffset;
		converter = PixelConverterFactory.createPixelConverter(mode, depth, psdReader.colorModeData.colors);
		planeCount = 1;
		channelIndices = new int[] { channel };
		rowBuffer = new int[width];
		planeBuffers = new Object[planeCount];
		bytesPerRow = ((width * depth) + 7) / 8;
		for (int i = 0; i < planeBuffers.length; i++) {
			planeBuffers[i] = new byte[bytesPerRow];
		}
		planeSize = bytesPerRow * height;
	}

	/**
	 * reads row data from the input stream
	 */
	protected void readRow(int[] row, int y) throws IOException {
		for (int p = 0; p < planeBuffers.length; p++) {
			// after the compression word
			long offset = dataOffset + 2 + (long) planeSize * channelIndices[p] + (long) bytesPerRow * y;
			// Example: width 10, depth 8 and height 5 give planeSize 50, so channel 2 row 3 starts
			// at dataOffset + 2 + 100 + 30.
			input.seek(offset);
			byte[] planeBuffer = (byte[]) planeBuffers[p];
			input.readFully(planeBuffer);
		}
		// Offset 0 and row.length make the converter fill every column of the row from the start
		// of each plane buffer.
		converter.convert(row, 0, planeBuffers, row.length);
	}

	/**
	 * delivers pixels data to ImageConsumers
	 * 
	 */
	private void deliverRows(int[] rows, int row) {
		int cCount = consumers.size();
		for (int i = 0; i < cCount; i++) {
			ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
			try {
				for (int y = 0; y < 1; y++) {
					// The full-width row is passed with xOffset as its start and width as scan
					// size, so a consumer gets roi.width pixels beginning at column roi.x.
					int roiWidth = roi == null ? width : roi.width;
					int xOffset = roi == null ? 0 : roi.x;
					consumer.setPixels(0, row + y, roiWidth, 1, ColorModel.getRGBdefault(), rows, xOffset + (y * width), width);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * takes ImageConsumers and starts image producing
	 * 
	 */
	public void startProduction(ImageConsumer ic) {
		addConsumer(ic);
		int count = consumers.size();
		for (int i = 0; i < count; i++) {
			ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
			if (roi == null) {
				consumer.setDimensions(width, height);
				if (Layer.DEBUG)
					consumer.setDimensions(roi.width, roi.height);
			} else
				consumer.setDimensions(roi.width, roi.height);

			consumer.setColorModel(ColorModel.getRGBdefault());
		}

		// Rows are read by absolute image row but delivered relative to the region's top, as y -
		// startY.
		int startY = roi == null ? 0 : roi.y;
		int endY = roi == null ? height : roi.y + roi.height;

		for (int y = startY; y < endY; y++) {
			try {
				readRow(rowBuffer, y);
				deliverRows(rowBuffer, y - startY);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		count = consumers.size();
		for (int i = 0; i < count; i++) {
			ImageConsumer consumer = (ImageConsumer) consumers.elementAt(i);
			consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
		}
	}
}
