/*
 * Reads an MRW raw file as a chain of header blocks in fixed order. It records where the image
 * data begins and two gain ratios, then serves the sensor image through a bilinear Bayer filter.
 * Width and height are the sensor size from the PRD block, and setROI narrows the frame later
 * producers will emit.
 */
package com.cytania.reader.mrw;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.FilteredImageProducerAdapter;
import com.cytania.reader.bayer.BilinearBayerFilter;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

public class MRWReader extends AbstractImageReader
{
	RandomAccessRO input;

	MRMBlock mrmBlock;
	PRDBlock prdBlock;

	TTWBlock ttwBlock;
	WBGBlock wbgBlock;

	RIFBlock rifBlock;

	PADBlock padBlock;

	long imageOffset;

	float redGain;
	float blueGain;

	Rectangle roi;

	public static boolean canRead(byte[] header)
	{
		return MRMBlock.canRead(header);
	}

	public MRWReader(String fileName) throws IOException
	{
		this(RandomAccessFactory.createRO(fileName));
	}

	public MRWReader(File f) throws IOException
	{
		this(RandomAccessFactory.createRO(f));
	}

	public MRWReader(byte[] source) throws IOException
	{
		this(RandomAccessFactory.createRO(source));
	}

	/**
	 * Each block is read from where the previous one left the source, so this order matters. TTW
	 * and PAD are skipped by seeking past offset + 8-byte header + length; the other blocks
	 * continue from where their constructors stop.
	 */
	public MRWReader(RandomAccessRO source) throws IOException
	{
		input = source;

		input.seek(0);

		// mandatory blocks: MRMBlock PRD TTW WBG RIF PAD

		mrmBlock = new MRMBlock(source);
		prdBlock = new PRDBlock(source);

		ttwBlock = new TTWBlock(source);
		input.seek(ttwBlock.offset + 8 + ttwBlock.length);

		wbgBlock = new WBGBlock(source);
		rifBlock = new RIFBlock(source);
		padBlock = new PADBlock(source);
		input.seek(padBlock.offset + 8 + padBlock.length);

		// The image starts right after the MRM block's 8-byte header and its length; e.g. length
		// 0x7F8 gives 0x800.
		imageOffset = mrmBlock.length + 8;

		//read gains
		source.seek(12);
		// readInt runs before getFilePointer, so each skip counts from just past the int just
		// read.
		source.seek(source.readInt() + 4 + source.getFilePointer());
		source.seek(source.readInt() + 12 + source.getFilePointer());
		// From here four shorts give red = s0/s1 and blue = s3/s2; e.g. 512, 256, 256, 384 give
		// 2.0 and 1.5.
		float redGain = source.readShort();
		redGain /= source.readShort();
		float blueGain = source.readShort();
		blueGain = source.readShort() / blueGain;
		this.redGain = redGain;
		this.blueGain = blueGain;
	}


	public int getImageCount()
	{
		return 1;
	}

	public ImageProducer getProducer(int imageNumber, int channel)
	{
		return null;
	}

	public int getWidth(int imageNumber)
	{
		return prdBlock.sensorWidth;
	}

	public int getHeight(int imageNumber)
	{
		return prdBlock.sensorHeight;
	}

	public ImageProducer getProducer(int imageNumber)
	{
		return getFilteredProducer(0);
	}

	/**
	 * The index is ignored. The region is read when a BayerImageProducer is built, so set it
	 * before calling getProducer or getBayer.
	 */
	public void setROI(int index, Rectangle r)
	{
		roi = r;
	}

	public int getChannelCount(int index)
	{
		return 3;
	}

	public int getCCDWidth(){return prdBlock.sensorWidth;}
	public int getCCDHeight(){return prdBlock.sensorHeight;}

	public ImageProducer getBayer(){
		try
		{
			return new BayerImageProducer(this);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each call wraps a new BayerImageProducer in a 12-bit bilinear filter; an IOException is
	 * printed and null returned.
	 */
	ImageProducer getFilteredProducer(int imageNumber)
	{
		try
		{
			FilteredImageProducerAdapter producer = new BilinearBayerFilter(12, getListener(0));
			producer.setProducer(new BayerImageProducer(this));
			return producer;
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
