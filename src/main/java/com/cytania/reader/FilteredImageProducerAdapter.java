/*
 * Wraps another producer: startProduction registers the caller's consumer with the superclass,
 * then runs the wrapped producer, which must be set beforehand with setProducer, into a
 * FilterConsumer bound to this adapter.
 */
package com.cytania.reader;

import java.awt.event.ActionListener;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

public class FilteredImageProducerAdapter extends ImageProducerAdapter {
	ImageProducer producer;

	public FilteredImageProducerAdapter(ActionListener l) {
		setListener(l);
	}

	public void setProducer(ImageProducer producer) {
		this.producer = producer;
	}

	FilterConsumer filterConsumer = new FilterConsumer(this);

	public void startProduction(ImageConsumer ic) {
		super.addConsumer(ic);
		producer.startProduction(filterConsumer);
	}
}
