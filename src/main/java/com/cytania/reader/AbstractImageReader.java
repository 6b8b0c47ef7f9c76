/*
 * Keeps, for each image index, the ProgressListeners registered with a reader, and gives
 * subclasses one cached ActionListener per index that forwards producer events to those listeners.
 * Subclasses supply the producers; getAsArray runs a producer into a PixelArrayConsumer and
 * returns the pixels it collected.
 */
package com.cytania.reader;

import com.cytania.util.HashBag;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

/**
 * Abstract implementation that adds and manages ProgressListeners
 */
@SuppressWarnings("unchecked")
public abstract class AbstractImageReader implements ImageReader {
	/**
	 * Maps an Integer image index to its listeners; ProgressNotifier reads this bag when each
	 * event arrives, so listeners added after the notifier was created still get events.
	 */
	HashBag listeners = new HashBag();

	public void addReadProgressListener(ProgressListener pl, int imageIndex) {
		// A null listener is ignored rather than stored.
		if (pl != null) {
			Integer k = new Integer(imageIndex);
			listeners.put(k, pl);
		}
	}

	public void removeReadProgressListener(ProgressListener pl, int imageIndex) {
		Integer k = new Integer(imageIndex);
		listeners.remove(k, pl);
	}

	/**
	 * Holds one ProgressNotifier per image index, created on first request and reused afterwards.
	 */
	private Hashtable listenerCache = new Hashtable();

	private ActionListener createListener(int index) {
		ActionListener l = new ProgressNotifier(this, index);
		listenerCache.put(new Integer(index), l);
		return l;
	}

	protected ActionListener getListener(int index) {
		Object o = listenerCache.get(new Integer(index));
		return o != null ? (ActionListener) o : createListener(index);
	}

	public Object getAsArray(int imageIndex, boolean rgb) {
		ImageProducer p = getProducer(imageIndex);
		PixelArrayConsumer ic = new PixelArrayConsumer(rgb);
		// getArray throws unless imageComplete was already delivered, so this relies on the
		// producer finishing inside startProduction.
		p.startProduction(ic);
		return ic.getArray();
	}

	/**
	 * Returns pixels in a given LOD as an array
	 * 
	 */
	public Object getAsArray(int imageIndex, int lod, boolean rgb) {
		ImageProducer p = getProducer(imageIndex, lod);
		PixelArrayConsumer ic = new PixelArrayConsumer(rgb);
		p.startProduction(ic);
		return ic.getArray();
	}

	public abstract int getImageCount();

	public abstract ImageProducer getProducer(int imageIndex);

	public abstract ImageProducer getProducer(int imageIndex, int lod);

	public abstract int getWidth(int imageIndex);

	public abstract int getHeight(int imageIndex);

	public abstract void setROI(int imageIndex, Rectangle roi);

	public abstract int getChannelCount(int imageIndex);
}
