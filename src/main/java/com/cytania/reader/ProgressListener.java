package com.cytania.reader;

/**
 * Component should implement this interface to get progress info
 */
public interface ProgressListener {
	/**
	 * Invoked frequently to update progress indicator.
	 * 
	 * @param progress
	 *            new value for progress meter
	 */
	public void imageProgress(int progress);

	/**
	 * Invoked when image is complete.
	 */
	public void imageComplete();

}
