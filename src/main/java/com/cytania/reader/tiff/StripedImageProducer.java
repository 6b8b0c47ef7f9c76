/*
 * Reads strip data laid out as fixed-size rows and sends each row to consumers as default-RGB int
 * pixels. startProduction announces the color model, hints and size, then doWork walks the rows of
 * the image or region of interest. readRow locates each row inside its strip, and sendRow converts
 * the bytes with the PixelConverter chosen from the directory's photometric interpretation and
 * passes them to doSend.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;

class StripedImageProducer extends ImageProducerAdapter {
    protected int byteOrder;

    protected int imageWidth;
    protected int imageHeight;

    protected int[] stripOffsets;
    int[] stripByteCounts;
    protected int rowsPerStrip;

    protected RandomAccessRO in;

    int[] pixelRow;
    byte[] rowData;

    PixelConverter pixelConverter;

    protected int bpp;
    protected int bips;
    protected int samplesPerPixel;
    protected int bipp;

    ImageFileDirectory directory;

    public StripedImageProducer(RandomAccessRO in,
            ImageFileDirectory directory, int endian, ActionListener listener) {
        setListener(listener);

        this.in = in;
        this.directory = directory;
        imageWidth = directory.getImageWidth();
        imageHeight = directory.getImageHeight();
        rowsPerStrip = directory.getRowsPerStrip();
        stripOffsets = directory.getStripOffsets();
        stripByteCounts = directory.getStripByteCount();

        // With no rows per strip given, rows are split evenly: 100 rows in 4 strips gives 25.
        if (rowsPerStrip == 0 && stripOffsets != null) {
            rowsPerStrip = imageHeight / stripOffsets.length;
        }

        byteOrder = endian;

        bips = directory.getBitsPerSample()[0];
        samplesPerPixel = directory.getSamplesPerPixel()
                + directory.getExtraSamples();
        // Bits per pixel; 3 samples of 8 bits gives 24, with every sample taken to be as wide as
        // the first.
        bipp = samplesPerPixel * bips;

        pixelConverter = PixelConverterFactory.createPixelConverter(directory
                .getPhotometricInterpretation(), endian, bipp, bips, directory
                .getColorMap());
    }

    /* (non-Javadoc)
     * @see java.awt.image.ImageProducer#startProduction(java.awt.image.ImageConsumer)
     */
    public void startProduction(ImageConsumer consumer) {
        addConsumer(consumer);

        setColorModel(ColorModel.getRGBdefault());
        setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);

        if (roi == null) {
            setDimensions(imageWidth, imageHeight);
        }
        else {
            setDimensions(roi.width, roi.height);
        }

        // Without strip offsets only the setup calls are made and no completion status is sent.
        if (stripOffsets == null) {
            return;
        }

        try {
            doWork();
        }
        catch (IOException e) {
            e.printStackTrace();
            imageComplete(ImageConsumer.IMAGEERROR);
        }
        imageComplete(ImageConsumer.STATICIMAGEDONE);
    }

    protected void doWork() throws IOException {
        if (roi == null) {
            for (int row = 0; row < imageHeight; row++) {
                try {
                    byte[] rowData = readRow(row);
                    sendRow(row, rowData);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    imageComplete(ImageConsumer.IMAGEERROR);
                    break;
                }
            }
        }
        else {
            // Reads ROI rows roi.y through roi.y + roi.height - 1; a failing row reports
            // IMAGEERROR and ends the loop.
            for (int row = 0; row < roi.height; row++) {
                try {
                    byte[] b = readRow(row + roi.y);
                    sendRow(row + roi.y, b);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    imageComplete(ImageConsumer.IMAGEERROR);
                    break;
                }
            }
        }
    }

    protected void sendRow(int row, byte[] rowData) {
        int width = roi == null ? imageWidth : roi.width;
        // Sized on first use and reused; the converter's returned array replaces it.
        if (pixelRow == null) {
            pixelRow = new int[width];
        }
        if (pixelConverter != null) {
            pixelRow = pixelConverter.convert(pixelRow, 0, rowData, width);
        }
        else {
            throw new RuntimeException(errorMessage);
        }

        if (channelToRead != -1) {
            doSend(extractChannel(pixelRow, 0), row, width, 1);
        }
        else {
            doSend(pixelRow, row, width, 1);
        }
    }

    protected byte[] readRow(int row) throws IOException {
        // The offset within a strip uses the full image row stride, while only the needed width is
        // read. With imageWidth 100 and 24 bits per pixel the stride is 300 bytes; row 20 at 16
        // rows per strip lies in strip 1 at 4 × 300 = 1200 bytes, plus 30 for roi.x 10.
        int strip = row / rowsPerStrip;
        if (strip < 0 || strip >= stripOffsets.length) {
            throw new IOException("Strip index out of range: " + strip);
        }

        int width = roi == null ? imageWidth : roi.width;
        // rows start on a byte
        long rowSize = ((long) width * bipp + 7) / 8;

        long offset = stripOffsets[strip];
        offset += (long) (row - strip * rowsPerStrip) * (((long) imageWidth * bipp + 7) / 8);
        if (roi != null) {
            offset += ((long) roi.x * bipp + 7) / 8;
        }

        // Checks the range against the file length before allocating, so oversized or negative
        // values become IOException.
        if (rowSize < 0 || rowSize > Integer.MAX_VALUE || offset < 0
                || offset + rowSize > in.length()) {
            throw new IOException("Row " + row + " exceeds data bounds");
        }
        byte[] rowData = new byte[(int) rowSize];

        in.seek(offset);
        in.readFully(rowData);

        return rowData;
    }

    protected void doSend(int[] pixelRow, int currentRow, int width, int nRows) {
        try {
            // Row i is taken from pixelRow starting at i * width.
            for (int i = 0; i < nRows; i++) {
                setPixels(0, currentRow + i, width, 1, ColorModel
                        .getRGBdefault(), pixelRow, i * width, width);
            }
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    static{
        // Each character is XORed with one of five values picked by its position modulo 5, and the
        // interned result is the message sendRow throws when no converter exists.
        String o = "";
        char[] c = o.toCharArray();
        for (int i = 0; i < c.length; i++) {
            switch ((i % 5))
            {
            case 0:
                c[i] = (char) (c[i] ^ 0x3f);
                break;
            case 1:
                c[i] = (char) (c[i] ^ 0x50);
                break;
            case 2:
                c[i] = (char) (c[i] ^ 0x2e);
                break;
            case 3:
                c[i] = (char) (c[i] ^ 0x5d);
                break;
            default:
                c[i] = (char) (c[i] ^ 0x23);
            }
        }
        errorMessage = new String(c).intern();
    }

    /**
     * Declared without an initializer, so the value assigned by the static block above is kept.
     */
    private static String errorMessage;

}
