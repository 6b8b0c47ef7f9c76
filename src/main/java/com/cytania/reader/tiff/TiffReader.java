/*
 * Opens a TIFF stream, reads its header at position 0 and walks the chain of image file
 * directories, one per page. Each page's producer is chosen by its Compression tag. It receives
 * the listener the base class gives for that page and any region of interest stored earlier
 * through setROI. The directory list is filled only in the constructor; later calls only read it.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the pages of a TIFF file: uncompressed, LZW or JPEG strips.
 */
public class TiffReader extends AbstractImageReader {
    protected RandomAccessRO in;
    TiffImageFileHeader header;
    Vector ifds = new Vector();
    /**
     * Maps a page index, as an Integer, to its Rectangle; pages without an entry get a null
     * region.
     */
    Hashtable rois = new Hashtable();

    /**
     * Reads the header at position 0 and the chain of IFDs.
     */
    public TiffReader(RandomAccessRO in) throws IOException {
        this.in = in;
        in.seek(0);
        header = new TiffImageFileHeader(in);
        // Offsets are unsigned 32-bit values, hence the mask.
        long next = header.getOffset() & 0xFFFFFFFFL;
        while (next != 0) {
            in.seek(next);
            ImageFileDirectory ifd = new ImageFileDirectory(in, header.getByteOrder());
            ifds.addElement(ifd);
            next = ifd.getNextIFDoffset() & 0xFFFFFFFFL;
        }
    }

    /**
     * Needs at least 4 bytes: "II" followed by 42, 0 for little-endian, or "MM" followed by 0, 42
     * for big-endian.
     */
    public static boolean canRead(byte[] h) {
        return h[0] == 'I' && h[1] == 'I' && h[2] == 42 && h[3] == 0
                || h[0] == 'M' && h[1] == 'M' && h[2] == 0 && h[3] == 42;
    }

    public ImageFileDirectory getIFD(int index) {
        // An index out of range throws ArrayIndexOutOfBoundsException from Vector.elementAt.
        return (ImageFileDirectory) ifds.elementAt(index);
    }

    public int getImageCount() {
        return ifds.size();
    }

    public int getWidth(int imageIndex) {
        return getIFD(imageIndex).getImageWidth();
    }

    public int getHeight(int imageIndex) {
        return getIFD(imageIndex).getImageHeight();
    }

    public void debug() {
        for (int i = 0; i < ifds.size(); i++) {
            getIFD(i).debug();
        }
    }

    /**
     * The producer for the page's compression: none, LZW or JPEG.
     *
     * @throws RuntimeException for any other compression
     */
    public ImageProducer getProducer(int imageIndex) {
        ImageFileDirectory ifd = getIFD(imageIndex);
        ImageProducerAdapter p;
        int compression = ifd.getCompression();
        switch (compression) {
            // Compression 1 is none, 5 is LZW, and 6 and 7 are the two JPEG forms.
            case 1:
                p = new StripedImageProducer(in, ifd, header.getByteOrder(), getListener(imageIndex));
                break;
            case 5:
                p = new StripDecoder(in, ifd, header.getByteOrder(), getListener(imageIndex));
                break;
            case 6:
            case 7:
                try {
                    p = new JpegStripProducer(in, ifd, imageIndex, ifd.getJpegTables(), getListener(imageIndex));
                } catch (IOException e) {
                    // The IOException is wrapped because this method declares no checked
                    // exceptions; only its message is kept.
                    throw new RuntimeException(e.getMessage());
                }
                break;
            default:
                throw new RuntimeException("TIFF compression " + compression + " is not supported");
        }
        // Passes null when no region was set for this page.
        p.setROI((Rectangle) rois.get(Integer.valueOf(imageIndex)));
        return p;
    }

    /**
     * The producer of one channel as grey (0 blue, 1 green, 2 red).
     */
    public ImageProducer getProducer(int imageIndex, int channel) {
        // The cast holds because every branch of getProducer builds an ImageProducerAdapter.
        ImageProducerAdapter p = (ImageProducerAdapter) getProducer(imageIndex);
        p.setChannelToRead(channel);
        return p;
    }

    public void setROI(int imageIndex, Rectangle roi) {
        if (roi == null) {
            rois.remove(Integer.valueOf(imageIndex));
        } else {
            rois.put(Integer.valueOf(imageIndex), roi);
        }
    }

    public int getChannelCount(int imageIndex) {
        ImageFileDirectory ifd = getIFD(imageIndex);
        // Palette images report 3 channels since each index maps to RGB; others report their
        // samples without the extra samples.
        return ifd.getPhotometricInterpretation() == 3 ? 3 : ifd.getSamplesPerPixel();
    }
}
