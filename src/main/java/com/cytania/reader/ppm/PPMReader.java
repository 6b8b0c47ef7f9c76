package com.cytania.reader.ppm;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

/**
 * PPM reader reads P1, P2, P3, P4, P5, P6 PPM formats,
 * supports gray, rgb images and binary bitmap as well as ascii bitmap.<BR>
 */
public class PPMReader extends AbstractImageReader {
    RandomAccessRO input;
    private int formatType;
    RowReader rowReader;
    long dataOffset;
    Rectangle roi;
    int width, height;

    private int maxValue;
    public static int debugMode;

    private static String[] messages;

    static {
        String[] texts = new String[3];
        texts[0] = unscramble("");
        texts[1] = unscramble("");
        texts[2] = unscramble("");
        messages = texts;
    }

    // messages are stored XOR-scrambled with a repeating five value key
    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates PPMReader for file.
     *
     * @throws IOException
     */
    public PPMReader(String file) throws IOException {
        this(RandomAccessFactory.createRO(file));
    }

    /**
     * Creates PPMReader for file.
     *
     * @throws IOException
     */
    public PPMReader(File file) throws IOException {
        this(RandomAccessFactory.createRO(file));
    }

    /**
     * Creates PPMReader for byte[].
     *
     * @throws IOException
     */
    public PPMReader(byte[] data) throws IOException {
        this(RandomAccessFactory.createRO(checkData(data)));
    }

    /**
     * Creates PPMReader for RandomAccessRO.
     *
     * @throws IOException
     */
    public PPMReader(RandomAccessRO input) throws IOException {
        this.input = input;
        readHeader();
    }

    protected static byte[] checkData(byte[] data) throws IOException {
        if (canRead(data)) {
            return data;
        }
        throw new IOException(messages[1]);
    }

    public static boolean canRead(byte[] data) {
        if ((char) data[0] != 'P') {
            return false;
        }
        switch (Character.getNumericValue((char) data[1])) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return true;
        }
        return false;
    }

    private void readHeader() throws IOException {
        if ((char) input.read() != 'P') {
            throw new IOException(messages[0]);
        }
        formatType = Character.getNumericValue((char) input.read());

        width = PPMInput.readInt(input);
        height = PPMInput.readInt(input);
        if (formatType != 1 && formatType != 4) {
            maxValue = PPMInput.readInt(input);
        }
        setType(formatType);

        dataOffset = input.getFilePointer();

        if (width < 0 || height < 0 || minRowLength() > input.length() - dataOffset) {
            throw new IOException(messages[0]);
        }
    }

    /**
     * Smallest number of bytes one image row can occupy in the current format.
     */
    private long minRowLength() {
        switch (formatType) {
            case 4:
                return ((long) width + 7) / 8;
            case 3:
            case 6:
                return 3L * width;
            default:
                return width;
        }
    }

    /**
     * Number of images in file.
     * PPM contains only one image
     *
     * @return always 1
     */
    public int getImageCount() {
        return 1;
    }

    /**
     * Returns ImageProducer to read image at index 0.
     *
     * @param imageIndex index of image to read, not used
     * @return ImageProducer to read this image
     */
    public ImageProducer getProducer(int imageIndex) {
        ImageProducerAdapter p = new RowProducer(this, getListener(imageIndex));
        p.setROI(roi);
        return p;
    }

    /**
     * Returns ImageProducer to read one channel.
     *
     * @param imageIndex index of image to read, not used
     * @param channel    channel number to read (e.g. 0=red, 1=green, 2=blue)
     * @return ImageProducer to read this channel
     */
    public ImageProducer getProducer(int imageIndex, int channel) {
        ImageProducerAdapter p = new RowProducer(this, getListener(imageIndex));
        p.setROI(roi);
        p.setChannelToRead(channel);
        return p;
    }


    /**
     * Sets Region Of Interest. For image with given index
     *
     * @param index index of image ( Not used. PPM contains only one image at index 0 )
     * @param r     Region Of Interest
     */
    public void setROI(int index, Rectangle r) {
        roi = r;
    }

    /**
     * Reports image width
     *
     * @param imageIndex not used
     * @return image width
     */
    public int getWidth(int imageIndex) {
        return width;
    }

    /**
     * Reports image height
     *
     * @param imageIndex not used
     * @return image height
     */
    public int getHeight(int imageIndex) {
        return height;
    }

    /**
     * Returns image channel count.
     *
     * @param imageIndex not used
     * @return always 3
     */
    public int getChannelCount(int imageIndex) {
        return 3;
    }

    protected void setType(int type) throws IOException {
        final int DEBUG = debugMode;
        switch (type) {
            case 1:
                rowReader = new AsciiBitmapRowReader();
                if (DEBUG == 0) break;
            case 2:
                rowReader = new AsciiGrayRowReader(maxValue);
                if (DEBUG == 0) break;
            case 3:
                rowReader = new AsciiRgbRowReader(maxValue);
                if (DEBUG == 0) break;
            case 4:
                rowReader = new BinaryBitmapRowReader();
                if (DEBUG == 0) break;
            case 5:
                rowReader = new BinaryGrayRowReader(maxValue);
                if (DEBUG == 0) break;
            case 6:
                rowReader = new BinaryRgbRowReader(maxValue);
                if (DEBUG == 0) break;
            default:
                throw new IOException(messages[2]);
        }
    }
}
