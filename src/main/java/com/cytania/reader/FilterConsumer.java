/*
 * Relays every ImageConsumer callback, with its arguments unchanged and in the order the producer
 * makes them, to a FilteredImageProducerAdapter, so the adapter can be registered as another
 * producer's consumer through this object.
 */
package com.cytania.reader;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.Hashtable;

/**
 * Passes each ImageConsumer call on to a FilteredImageProducerAdapter.
 */
class FilterConsumer implements ImageConsumer {
    /**
     * Set once by the constructor and used by every callback, so it must not be null.
     */
    private FilteredImageProducerAdapter adapter;

    FilterConsumer(FilteredImageProducerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDimensions(int width, int height) {
        adapter.setDimensions(width, height);
    }

    public void setProperties(Hashtable props) {
        adapter.setProperties(props);
    }

    public void setColorModel(ColorModel model) {
        adapter.setColorModel(model);
    }

    public void setHints(int hints) {
        adapter.setHints(hints);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {
        adapter.setPixels(x, y, w, h, model, pixels, off, scansize);
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
        adapter.setPixels(x, y, w, h, model, pixels, off, scansize);
    }

    public void imageComplete(int status) {
        adapter.imageComplete(status);
    }
}
