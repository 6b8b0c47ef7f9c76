/*
 * Decodes a JPEG-compressed TIFF image strip by strip and presents the strips to its consumers as
 * one image, optionally cut to a region of interest. startProduction reads each strip's bytes,
 * splices in the shared JPEG tables when given, and runs a JpegReader producer with this object as
 * its consumer. The consumer callbacks forward setup calls only during the first strip and shift
 * each strip's rows down by the heights of the strips before it. They set complete once the last
 * needed row is sent, which stops the strip loop, and per-strip completion is swallowed so
 * consumers get one final status.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

class JpegStripProducer extends ImageProducerAdapter implements
        ImageConsumer {
    int outWidth;
    int outHeight;
    /**
     * Image row at which the strip being decoded starts, advanced by currentHeight before each
     * strip is read.
     */
    int stripFirstRow;
    int currentStrip;
    int currentHeight;

    int firstStrip;
    int lastStrip;

    int[] stripOffsets;
    int[] stripByteCounts;
    int imageWidth;
    int imageHeight;
    int rowsPerStrip;
    int sourceIndex;
    RandomAccessRO in;
    byte[] jpegTables;

    /**
     * Set by setPixels once the last required row has been forwarded; startProduction checks it
     * after each strip.
     */
    boolean complete;

    /**
     * 
     * @param in
     *            RandomAccessRO
     * @param directory
     *            ImageFileDirectory
     * @param sourceIndex
     *            source index
     * @param jpegTables
     *            JPEG tables
     * @param listener
     *            reader's ActionListener
     * @throws IOException
     */
    JpegStripProducer(RandomAccessRO in, ImageFileDirectory directory,
            int sourceIndex, byte[] jpegTables, ActionListener listener)
            throws IOException {
        this.in = in;
        setListener(listener);
        this.sourceIndex = sourceIndex;

        stripOffsets = directory.getStripOffsets();
        stripByteCounts = directory.getStripByteCount();
        imageWidth = directory.getImageWidth();
        imageHeight = directory.getImageHeight();
        rowsPerStrip = directory.getRowsPerStrip();
        this.jpegTables = jpegTables;
    }

    private byte[] readStrip(int strip, RandomAccessRO in, byte[] jpegTables)
            throws IOException {
        // Bad indexes or byte ranges fail with IOException before any array access or read.
        if (strip < 0 || strip >= stripOffsets.length
                || strip >= stripByteCounts.length) {
            throw new IOException("Strip index out of range: " + strip);
        }
        int byteCount = stripByteCounts[strip];
        long stripOffset = stripOffsets[strip];
        if (byteCount < 0 || stripOffset < 0
                || stripOffset + byteCount > in.length()) {
            throw new IOException("Strip " + strip + " exceeds data bounds");
        }
        byte[] buf = new byte[byteCount];
        in.seek(stripOffset);
        in.readFully(buf);
        // The shared tables segment, minus its first two and last two bytes (the start and end of
        // image markers), is inserted before the first SOF0 to SOF2 frame marker. A 100-byte table
        // adds 96 bytes, matching the stream's initial capacity.
        if (jpegTables != null && jpegTables.length > 0) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(buf.length
                    + jpegTables.length - 4);

            int ind = -1;
            // Finds a 0xFF byte followed by 0xC0, 0xC1 or 0xC2; without one, or with a table under
            // four bytes, the strip is rejected.
            for (int i = 0; i < buf.length - 1; i++) {
                if (((buf[i] & 0xff) == 0xff) && (buf[i + 1] & 0xff) >= 0xc0 && (buf[i + 1] & 0xff) <= 0xc2) {
                    ind = i;
                    break;
                }
            }
            if (ind < 0 || jpegTables.length < 4) {
                throw new IOException("Malformed JPEG strip " + strip);
            }
            stream.write(buf, 0, ind);
            stream.write(jpegTables, 2, jpegTables.length - 4);
            stream.write(buf, ind, buf.length - ind);
            buf = stream.toByteArray();
        }
        return buf;
    }

    @Override
    public void startProduction(ImageConsumer ic) {
        addConsumer(ic);

        if (roi != null) {
            // Starts half a strip above the ROI top. With 16 rows per strip and roi.y 40,
            // firstStrip is (40 - 8) / 16 = 2 and stripFirstRow 32; with roi.y 3, -5 / 16
            // truncates to strip 0.
            firstStrip = (roi.y - rowsPerStrip / 2) / rowsPerStrip;
            lastStrip = (roi.y + roi.height + rowsPerStrip / 2)
                    / rowsPerStrip;

            stripFirstRow = firstStrip * rowsPerStrip;
            outWidth = roi.width;
            outHeight= roi.height;
        } else {
            firstStrip = 0;
            lastStrip = stripOffsets.length - 1;
            stripFirstRow = 0;
            outWidth = imageWidth;
            outHeight = imageHeight;
        }
        for (int i = firstStrip; i < stripOffsets.length; i++) {
            try {
                currentStrip = i;
                // currentHeight still holds the previous strip's decoded height from
                // setDimensions, and is zero before any strip has been decoded.
                stripFirstRow += currentHeight;
                byte[] data = readStrip(i, in, jpegTables);
                ImageProducer p = new JpegReader(data).getProducer(0);
                p.startProduction(this);
                if (complete) {
                    super.imageComplete(STATICIMAGEDONE);
                    return;
                }
            } catch (IOException e) {
                // A read or decode failure ends production with IMAGEERROR; later strips are not
                // tried.
                super.imageComplete(IMAGEERROR);
                e.printStackTrace();
                return;
            }
        }
        // the strips ended before the last row
        super.imageComplete(STATICIMAGEDONE);
    }

    /* (non-Javadoc)
     * @see java.awt.image.ImageConsumer#imageComplete(int)
     */
    public void imageComplete(int status) {
    }

    /* (non-Javadoc)
     * @see java.awt.image.ImageConsumer#setColorModel(java.awt.image.ColorModel)
     */
    public void setColorModel(ColorModel model) {
        // Forwarded only for the first strip so consumers see each setup call once.
        if (currentStrip == firstStrip)
            super.setColorModel(model);
    }

    public void setDimensions(int width, int height) {
        // Consumers get the output size once; each strip's own height is kept for advancing
        // stripFirstRow.
        if (currentStrip == firstStrip)
            super.setDimensions(outWidth, outHeight);
        currentHeight = height;
    }

    /* (non-Javadoc)
     * @see java.awt.image.ImageConsumer#setHints(int)
     */
    public void setHints(int hint) {
        if (currentStrip == firstStrip)
            super.setHints(hint);
    }

    /* (non-Javadoc)
     * @see java.awt.image.ImageConsumer#setPixels(int, int, int, int, java.awt.image.ColorModel, byte[], int, int)
     */
    public void setPixels(int srcX, int srcY, int w, int h, ColorModel model,
            byte[] pixels, int srcOff, int scansize) {
        // Without a ROI, rows move down by stripFirstRow, and a block ending on the image's last
        // row marks production complete.
        if (roi == null) {
            super.setPixels(srcX, srcY + stripFirstRow, w, h, model, pixels,
                    srcOff, scansize);
            if ((srcY + stripFirstRow + h) == imageHeight)
                complete = true;
            return;
        }
        if (srcY + stripFirstRow < roi.y)
            return;

        // row is the block's first line relative to the ROI. With stripFirstRow 32, srcY 8 and
        // roi.y 40 it is 0, so the h lines go out from y 40, each roi.width wide and read from
        // column roi.x; a block at or below the ROI bottom ends production.
        int row = srcY + stripFirstRow - roi.y;
        for (int i = 0; i < h; i++) {
            if (row >= 0) {
                if (row >= roi.height) {
                    complete = true;
                    return;
                }

                super.setPixels(srcX, row + i + roi.y, roi.width, 1, model, pixels,
                        srcOff + roi.x + scansize * i, scansize);
            }
        }
    }

    public void setPixels(int srcX, int srcY, int w, int h, ColorModel model,
            int[] pixels, int srcOff, int scansize) {

        // Follows the byte variant's placement rules, calling extractChannel on the buffer first
        // when a single channel is selected.
        if (channelToRead != -1)
            extractChannel(pixels, srcOff);

        if (roi == null) {
            super.setPixels(srcX, srcY + stripFirstRow, w, h, model, pixels,
                    srcOff, scansize);
            if ((srcY + stripFirstRow + h) == imageHeight)
                complete = true;
            return;
        }

        if (srcY + stripFirstRow < roi.y)
            return;

        int row = srcY + stripFirstRow - roi.y;
        for (int i = 0; i < h; i++) {
            if (row >= 0) {
                if (row >= roi.height) {
                    complete = true;
                    return;
                }

                super.setPixels(srcX, row + i + roi.y, roi.width, 1, model,
                        pixels, srcOff + roi.x + scansize * i, scansize);
            }
        }

    }

    /* (non-Javadoc)
     * @see java.awt.image.ImageConsumer#setProperties(java.util.Hashtable)
     */
    public void setProperties(Hashtable properties) {
        if (currentStrip == firstStrip)
            super.setProperties(properties);
    }
}
