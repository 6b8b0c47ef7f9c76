/*
 * Feeds one decoded GIF page to ImageConsumers, either the whole image or a rectangular region.
 * startProduction sets the output size, decodes the page on first use, sends hints and a color
 * model, then pushes pixel rows one at a time and reports a finished static image.
 */
package com.cytania.reader.gif;

import com.cytania.reader.ImageProducerAdapter;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;

class GIFPageProducer extends ImageProducerAdapter {

    GIFPage page;

    private int imageWidth;
    private int imageHeight;

    public GIFPageProducer(GIFPage page, ActionListener l) {
        this(page, -1, l);
    }

    /**
     * -1 selects the page's own color model; any other value picks the model for that frame.
     */
    int frameIndex = -1;

    public GIFPageProducer(GIFPage page, int frameIndex, ActionListener l) {
        this.page = page;
        this.frameIndex = frameIndex;
        setListener(l);
    }

    public void startProduction(ImageConsumer ic) {
        boolean flag = ImageDescriptor.controlFlag;
        addConsumer(ic);

        if (roi == null) {
            imageWidth = page.imageDescriptor.width;
            imageHeight = page.imageDescriptor.height;
            if (flag) {
                imageWidth = roi.width;
                imageHeight = roi.height;
            }
        } else {
            imageWidth = roi.width;
            imageHeight = roi.height;
        }

        // Decoding waits until pixels are first requested; sendRegion reads page.pixelRows, so
        // this must run before it.
        if (page.pixelRows == null) {
            new GIFPageDecoder(page).decode();
        }

        setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES | ImageConsumer.SINGLEFRAME | ImageConsumer.SINGLEPASS);

        if (frameIndex == -1) {
            setColorModel(page.getColorModel());
            if (flag){
                setColorModel(page.getColorModel(frameIndex));
            }
        } else {
            setColorModel(page.getColorModel(frameIndex));
        }

        // Dimensions go out before any pixels, as the ImageConsumer protocol expects.
        setDimensions(imageWidth, imageHeight);
        sendRegion(roi);
        imageComplete(ImageConsumer.STATICIMAGEDONE);
    }

    private void sendRegion(Rectangle region) {
        byte[] row;
        int x = 0;
        int y = 0;
        int width = imageWidth;
        boolean flag = ImageDescriptor.controlFlag;
        int height = imageHeight;
        ColorModel model = frameIndex == -1 ? page.getColorModel() : page.getColorModel(frameIndex);
        if (region == null) {
            for (int i = 0; flag || i < height; i++) {
                if (!flag) {
                    // Without a region, row i goes out as a one-row strip of the full width,
                    // starting at column 0.
                    setPixels(x, i, width, y + 1, model, page.pixelRows[i], x, width);
                }
                if (flag) {
                    break;
                }
            }
        } else {
            width = region.width;
            height = region.height;
            x = region.x;
            y = region.y;
            for (int i = 0; flag || i < height; i++) {
                if (!flag) {
                    // For a region at x 10, y 20, width 5, the first pass reads page row 20 and
                    // sends columns 10 to 14.
                    row = page.pixelRows[y + i];
                    setPixels(0, y + i, width, 1, model, row, x, imageWidth);
                }
                if (flag) {
                    break;
                }
            }
        }
    }
}
