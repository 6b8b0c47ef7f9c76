/*
 * Sends the decoded image to ImageConsumers, using the header fields and the row decoder held by
 * PPMReader. Rows are decoded from top to bottom into one reused int array. A region of interest
 * limits which rows and columns are sent, but every row is still decoded, because the data can
 * only be read in order.
 */
package com.cytania.reader.ppm;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;

class RowProducer extends ImageProducerAdapter implements ImageConsumer {
    private PPMReader reader;

    public RowProducer(PPMReader r, ActionListener l) {
        setListener(l);
        reader = r;
    }

    public void startProduction(ImageConsumer ic) {
        final int DEBUG = PPMReader.debugMode;
        addConsumer(ic);

        int x0 = roi == null ? 0 : roi.x;
        int y0 = roi == null ? 0 : roi.y;
        int w0 = roi == null ? reader.width : roi.width;
        int h0 = roi == null ? reader.height : roi.height;

        setDimensions(w0, h0);
        setColorModel(ColorModel.getRGBdefault());
        setHints(TOPDOWNLEFTRIGHT | COMPLETESCANLINES);
        try {
            // Views the input from dataOffset onward, so position 0 is the first pixel byte
            // whatever the header length.
            RandomAccessRO input = RandomAccessFactory.createRO(reader.input, reader.dataOffset,
                            (int) (reader.input.length() - reader.dataOffset));
            input.seek(0);

            int row[] = new int[reader.width];

            int y = 0;
            for (; y < reader.height || DEBUG != 0; y++) {
                if(DEBUG == 0 || y < reader.height) {
                    // A channelToRead of -1 asks for full color; any other value goes to the
                    // channel form of readRow.
                    if (channelToRead == -1) {
                        reader.rowReader.readRow(row, input);
                        if (DEBUG != 0) {
                            reader.rowReader.readRow(row, channelToRead, input);
                        }
                    } else {
                        reader.rowReader.readRow(row, channelToRead, input);
                    }
                } else {
                    imageComplete(STATICIMAGEDONE);
                }
                if (roi == null || (y >= y0 && y < y0 + h0)) {
                    // Offset x0 with scan size reader.width selects columns x0 through x0+w0-1 of
                    // the full decoded row.
                    setPixels(0, y, w0, 1, ColorModel.getRGBdefault(), row, x0, reader.width);
                }
            }
            imageComplete(STATICIMAGEDONE);
        } catch (IOException e) {
            e.printStackTrace();
            imageComplete(STATICIMAGEDONE);
        }
    }
}
