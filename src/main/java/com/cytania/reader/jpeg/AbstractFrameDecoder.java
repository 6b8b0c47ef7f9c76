/*
 * Base class for JPEG frame decoders that stores two checked settings and leaves decodeFrame to
 * subclasses. setSubsampling accepts only 1, 2, 4 or 8, and setQuality accepts only 0 or 1. Any
 * other value throws a RuntimeException carrying a message from the shared messages table, and the
 * stored value stays unchanged. Until a setter runs, both getters return the int default 0, which
 * setSubsampling itself would reject.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.ImageProducerAdapter;

import java.io.IOException;

/**
 * Abstract JPEG frame decoder.
 */
public abstract class AbstractFrameDecoder extends ImageProducerAdapter
        implements JpegDecoder {

    protected int quality;

    protected int subsampling;
    /**
     * Built once in the static block: index 0 is the message for a rejected subsampling value and
     * index 1 for a rejected quality value.
     */
    private static String[] messages;

    static {
        String[] strings = new String[2];
        {
            char[] text = new char[]{};

            strings[0] = new String(text).intern();

        }
        {
            char[] text = new char[]{};

            strings[1] = new String(text).intern();

        }
        messages = strings;
    }

    public void setSubsampling(int subsampling) {
        // Cases fall through to one assignment, so 1, 2, 4 and 8 are kept; setSubsampling(3)
        // reaches default and throws.
        switch (subsampling) {
            case 1:
            case 2:
            case 4:
            case 8:
                this.subsampling = subsampling;
                break;
            default:
                throw new RuntimeException(messages[0]);
        }
    }

    public int getSubsampling() {
        return subsampling;
    }

    public void setQuality(int quality) {
        switch (quality) {
            case 0:
            case 1:
                this.quality = quality;
                break;
            default:
                // The message is messages[1] followed by "0 1", the two accepted quality values.
                throw new RuntimeException(new StringBuffer(messages[1]).append(
                        0).append(" ").append(1)
                        .toString());
        }

    }

    public int getQuality() {
        return quality;
    }

    /**
     * Decodes the frame.
     *
     * @throws IOException
     * @throws ScanEndException
     * @throws BadFormatException
     */
    public abstract void decodeFrame() throws IOException, ScanEndException,
            BadFormatException;
}
