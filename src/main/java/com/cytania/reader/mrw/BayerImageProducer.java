/*
 * Sends one frame of raw two-byte sensor samples from an MRW reader to an image consumer, one row
 * at a time, as grey levels through an index colour model. The frame is fixed at construction: the
 * reader's region of interest, or the whole sensor if it has none. The consumer add, check and
 * remove methods keep no state; startProduction does all the work.
 */
package com.cytania.reader.mrw;

import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.io.IOException;

public class BayerImageProducer implements ImageProducer
{
	MRWReader reader;
	Rectangle roi;

	RandomAccessRO rawInput;

	char rawRow[];
	int pixelRow[];

	int originX;
	int originY;
	int frameWidth;
	int frameHeight;

	/**
	 * Entry i is (byte) sqrt(16*i), a square-root tone curve; i=100 gives 40 and i=4095 gives
	 * about 255.9, truncated to 255.
	 */
	private static byte[] palette = new byte[4096];
	static
	{
		for (int i = 0; i < palette.length; i++)
			palette[i] = (byte) Math.sqrt(i * 16);
	}
	/**
	 * Uses the same table for red, green and blue, so every 12-bit sample maps to a grey.
	 */
	IndexColorModel colorModel = new IndexColorModel(12, 4096, palette, palette, palette);

	public BayerImageProducer(MRWReader reader) throws IOException
	{
		this.reader = reader;
		roi = reader.roi;
		rawInput = RandomAccessFactory.createRO(reader.input, 0L, (int) reader.input.length());
		setupGeometry();
	}

	public void addConsumer(ImageConsumer consumer)
	{

	}

	public boolean isConsumer(ImageConsumer consumer)
	{
		return false;
	}

	public void removeConsumer(ImageConsumer consumer)
	{

	}

	public void requestTopDownLeftRightResend(ImageConsumer consumer)
	{

	}

	public void startProduction(ImageConsumer consumer)
	{

		consumer.setDimensions(frameWidth, frameHeight);

		consumer.setColorModel(colorModel);
		consumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES);

		// Rows are in sensor coordinates starting at originY. An IOException on a row is printed
		// and that row is skipped, but the image is still reported complete.
		for (int y = originY; y < originY + frameHeight; y++)
		{
			try
			{
				produceRow(consumer, y);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
	}

	private void setupGeometry()
	{
		int ccdWidth = reader.getCCDWidth();
		int ccdHeight = reader.getCCDHeight();
		originX = roi == null ? 0 : roi.x;
		originY = roi == null ? 0 : roi.y;
		frameWidth = roi == null ? ccdWidth : roi.width;
		frameHeight = roi == null ? ccdHeight : roi.height;

		rawRow = new char[frameWidth];
		pixelRow = new int[frameWidth];
	}

	char[] produceRow(ImageConsumer consumer, int row) throws IOException
	{
		// Sensor rows are getCCDWidth samples of two bytes each; e.g. width 3000, row 2 and
		// originX 10 give imageOffset + 12020.
		long rawOffset = reader.imageOffset + (row * reader.getCCDWidth() + originX) * 2;
		reader.input.seek(rawOffset);
		reader.input.readFully(rawRow);
		for (int i = 0; i < rawRow.length; i++)
		{
			pixelRow[i] = rawRow[i] & 0xFFFF;
		}
		// Consumer row 0 is the first frame row; without a region the width is the sensor width.
		consumer.setPixels(0, row - originY, roi == null ? reader.getWidth(0) : frameWidth, 1, colorModel, pixelRow, 0, pixelRow.length);
		return rawRow;
	}
}
