package com.cytania.reader.tiff;

/**
 * Undoes the horizontal differencing of TIFF Predictor 2 in a row.
 */
abstract class HorizontalPredictor {

    public abstract void filterRow(byte[] pixels, int start, int rowSize);

    /**
     * Returns the predictor for 8 or 16 bits per sample, else null; 16-bit
     * samples are in byteOrder.
     */
    static HorizontalPredictor getPredictor(int samplesPerPixel, int bitsPerSample, int byteOrder) {
        switch (bitsPerSample) {
            case 8:
                return new HorizontalPredictor8(samplesPerPixel);
            case 16:
                return new HorizontalPredictor16(samplesPerPixel, byteOrder);
            default:
                return null;
        }
    }
}
