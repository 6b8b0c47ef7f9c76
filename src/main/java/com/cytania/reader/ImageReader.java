package com.cytania.reader;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;

public interface ImageReader {
	/**
	 * ActionEvent ID that indicates that the image is complete
	 */
	public static final int IMAGE_COMPLETE = -1;

	/**
	 * Returns the number of Images contained in this Reader
	 * 
	 */
	public int getImageCount();

	/**
	 * Returns an ImageProducer for the specified Image
	 * 
	 */
	public ImageProducer getProducer(int imageIndex);

	/**
	 * Returns an ImageProducer for the specified Image and specified
	 * level-of-detail
	 * 
	 */
	public ImageProducer getProducer(int imageIndex, int lod);

	/**
	 * Returns pixels as an array. Depending on the rgb argument this may be
	 * byte[] for indexed images or false or it will be int[] for true color
	 * images or true
	 */
	public Object getAsArray(int imageIndex, boolean rgb);

	/**
	 * Returns pixels in a given LOD as an array
	 * 
	 */
	public Object getAsArray(int imageIndex, int lod, boolean rgb);

	/**
	 * Returns image width
	 * 
	 */
	public int getWidth(int imageIndex);

	/**
	 * Returns image height
	 * 
	 */
	public int getHeight(int imageIndex);

	/**
	 * Sets Region Of Interest for a given image
	 * 
	 */
	public void setROI(int imageIndex, Rectangle r);

	/**
	 * Returns number of unique samples for every pixel.
	 * 
	 */
	public int getChannelCount(int imageIndex);

	/**
	 * Adds ProgressListener for a given image.
	 * 
	 */
	public void addReadProgressListener(ProgressListener pl, int imageIndex);

	/**
	 * Removes ProgressListener for a given image.
	 * 
	 */
	public void removeReadProgressListener(ProgressListener pl, int imageIndex);
}
