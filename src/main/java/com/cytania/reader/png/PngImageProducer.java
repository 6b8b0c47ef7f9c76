/*
 * Feeds decoded PNG pixels to ImageConsumer instances through the ImageProducerAdapter base.
 * startProduction registers the consumer and announces hints, color model and dimensions, then
 * asks the PngReader to decode into this producer. Any IOException or RuntimeException thrown
 * while decoding is printed and reported to consumers as an aborted image.
 */
package com.cytania.reader.png;

import com.cytania.reader.ImageProducerAdapter;

import java.awt.event.ActionListener;
import java.awt.image.ImageConsumer;
import java.io.IOException;

public class PngImageProducer extends ImageProducerAdapter {

    PngReader reader;

    public PngImageProducer(PngReader reader, ActionListener actionListener) {
        setListener(actionListener);
        this.reader = reader;
    }

    public void startProduction(ImageConsumer consumer) {
        addConsumer(consumer);
        setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
        setColorModel(reader.createColorModel());
        // A region of interest takes precedence over both the reader's target size and its natural
        // size.
        if(roi != null) {
            setDimensions(roi.width, roi.height);
        } else if(reader.targetSize==null) {
            setDimensions(reader.getWidth(), reader.getHeight());
            if(PngReader.controlFlag) {
                setDimensions(reader.targetSize.width, reader.targetSize.height);
            }
        } else {
            setDimensions(reader.targetSize.width, reader.targetSize.height);
        }
        try {
            reader.readImage(getChannelToRead(), this);
        } catch (IOException ex) {
            ex.printStackTrace();
            imageComplete(ImageConsumer.IMAGEABORTED);
        } catch (RuntimeException re) {
            re.printStackTrace();
            imageComplete(ImageConsumer.IMAGEABORTED);
        }
    }
}
