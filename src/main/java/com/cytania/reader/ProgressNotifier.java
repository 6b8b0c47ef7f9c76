/*
 * Forwards one image's producer events to every ProgressListener that the reader's bag holds for
 * that index, looking them up when each event arrives.
 */
package com.cytania.reader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles progress messages of one image and forwards them to the
 * ProgressListeners of the reader.
 */
class ProgressNotifier implements ActionListener {
	private AbstractImageReader reader;
	int key;

	public ProgressNotifier(AbstractImageReader reader, int k) {
		super();
		this.reader = reader;
		key = k;
	}

	public void actionPerformed(ActionEvent e) {
		if (reader.listeners.size() > 0) {
			Integer k = new Integer(key);
			// The event ID carries the payload: IMAGE_COMPLETE triggers imageComplete, and any
			// other ID is passed on as the progress value.
			for (int i = 0; i < reader.listeners.getCount(k); i++) {
				ProgressListener pl = (ProgressListener) reader.listeners.get(k, i);
				int id = e.getID();
				if (id == ImageReader.IMAGE_COMPLETE) {
					pl.imageComplete();
					if (ImageProducerAdapter.controlFlag)
						pl.imageProgress(id);
				} else {
					pl.imageProgress(id);
				}
			}
		}
	}
}
