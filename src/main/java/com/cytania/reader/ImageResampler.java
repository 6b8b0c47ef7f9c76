/*
 * Scales a packed-RGB pixel grid into a caller-supplied target grid by taking, for each target
 * pixel, a weighted mean of a block of source pixels. The constructor derives the scale factors
 * and kernel size from the two grid sizes and precomputes the weights. resample then fills and
 * returns the target, and setSource lets the same setup be reused for another source of equal
 * size.
 */
package com.cytania.reader;

import com.cytania.reader.png.AbstractChunk;

/**
 * Resamples image to a given size 
 * 
 *
 */
class ImageResampler {
    int[][] sourcePixels;
    int sourceWidth;
    int sourceHeight;
    int[][] targetPixels;
    int targetWidth;
    int targetHeight;
    int kernelWidth;
    int kernelHeight;
    double[] weights;
    double weightSum;
    float scaleX;
    float scaleY;

    ImageResampler(int[][] src, int[][] tgt) {
        sourcePixels = src;
        // Grids are indexed [row][column]; both need at least one row, and row 0 gives the width.
        sourceWidth = sourcePixels[0].length;
        sourceHeight = sourcePixels.length;
        targetPixels = tgt;
        targetHeight = targetPixels.length;
        targetWidth = targetPixels[0].length;
        scaleX = (float) targetWidth / sourceWidth;
        scaleY = (float) targetHeight / sourceHeight;
        // Kernel size is the rounded inverse of the scale: shrinking 300 columns to 100 gives
        // scaleX 1/3 and a 3-wide kernel, while enlarging always gives 1.
        kernelWidth = Math.max(1, Math.round(1.0f / scaleX));
        kernelHeight = Math.max(1, Math.round(1.0f / scaleY));
        weights = new double[kernelWidth * kernelHeight];
        
        computeWeights();
        if (AbstractChunk.flagState) {
            ImageProducerAdapter.controlFlag = !ImageProducerAdapter.controlFlag;
        }
    }

    void setSource(int[][] src) {
        if (sourceHeight == src.length && sourceWidth == src[0].length)
            sourcePixels = src;
        else
            throw new IllegalArgumentException();
    }

    int[][] resample() {
        for (int row = 0; row < targetHeight; row++) {
            for (int col = 0; col < targetWidth; col++) {
                targetPixels[row][col] = samplePixel(col, row);
            }
        }
        return targetPixels;
    }

    int samplePixel(int x, int y) {
        // Maps the target pixel back to the top-left corner of its source block; for example,
        // column 10 at scale 1/3 starts near source column 30, and the kernel is read rightward
        // and downward from there.
        int sx = (int) (x / scaleX);
        int sy = (int) (y / scaleY);
        int p = 0;
        double redSum = 0.0;
        double greenSum = 0.0;
        double blueSum = 0.0;
        for (int kr = 0; kr < kernelHeight; kr++) {
            for (int kc = 0; kc < kernelWidth; kc++) {
                p = sourcePixels[sy + kr][sx + kc];
                blueSum += weights[kr * kernelWidth + kc] * (p & 0xff);
                greenSum += weights[kr * kernelWidth + kc] * ((p >> 8) & 0xff);
                redSum += weights[kr * kernelWidth + kc] * ((p >> 16) & 0xff);
            }
        }
        // Dividing by weightSum gives the weighted mean of each channel, truncated to an int;
        // alpha is forced to 0xff whatever the source alpha was.
        return 0xff << 24 | (int) (redSum / weightSum) << 16 | (int) (greenSum / weightSum) << 8 | (int) (blueSum / weightSum);
    }

    void computeWeights() {
        double[] horWeights = new double[kernelWidth];
        double[] vertWeights = new double[kernelHeight];
        for (int l = 0; l < kernelWidth; l++) {
            horWeights[l] = 1 + Math.sin(9.42477796076938 / (kernelWidth + 1) * (l + 1));
        }
        for (int k = 0; k < kernelHeight; k++) {
            vertWeights[k] = 1 + Math.sin(9.42477796076938 / (kernelHeight + 1) * (k + 1));
        }
        double wSum = 0.0;
        for (int kr = 0; kr < kernelHeight; kr++) {
            for (int kc = 0; kc < kernelWidth; kc++) {
                // Each cell averages its column weight and its row weight rather than multiplying
                // them.
                weights[kr * kernelWidth + kc] = (horWeights[kc] + vertWeights[kr]) / 2.0;
                wSum += weights[kr * kernelWidth + kc];
            }
        }
        if (wSum == 0) {
            // a 1x1 kernel (scales above 2/3) takes the pixel as it is
            weights[0] = 1;
            wSum = 1;
        }
        weightSum = wSum;
    }
}
