/*
 * Reuses PngReader to decode a JNG image, reading size, bit depth, interlace and filter methods
 * from a JHDRchunk instead of from PNG header fields.
 */
package com.cytania.reader.jng;

import com.cytania.reader.png.PngReader;
import com.cytania.util.HashBag;

class JngReader extends PngReader {

    JHDRchunk header;

    public JngReader(HashBag list, JHDRchunk header) {
        this.list = list;
        this.firstRead = false;
        this.header = header;
        // Runs last, so the inherited list and firstRead and this header are already assigned when
        // the producer is created.
        createProducer();
    }

    protected int getBitCount() {
        return header.bitDepth;
    }

    protected int getColorDepth() {
        // Colour depth and bit count both report header.bitDepth, since each sample is a single
        // channel.
        return header.bitDepth;
    }

    public int getColorType() {
        // Fixed at 0 and paired with one channel per image, so every JNG image here is read as
        // greyscale.
        return 0;
    }

    protected int getWidth() {
        return header.width;
    }

    protected int getHeight() {
        return header.height;
    }

    public int getInterlaceMethod() {
        return header.interlaceMethod;
    }

    public int getFilterMethod() {
        return header.filterMethod;
    }

    public int getChannelCount(int imageIndex) {
        return 1;
    }

}
