/*
 * Decodes a TIFF LZW strip into the caller's buffer, then reverses horizontal differencing on each
 * row in place. decodeStrip runs the decoder first and the row filter second, because the
 * predictor works on decompressed bytes.
 */
package com.cytania.reader.tiff;

import java.io.IOException;

/**
 * Decompresses a TIFF LZW strip, then undoes the predictor row by row.
 */
class PredictiveRowDecoder {
    HorizontalPredictor predictor;
    int imageWidth;

    PredictiveRowDecoder(HorizontalPredictor predictor, int imageWidth) {
        this.predictor = predictor;
        this.imageWidth = imageWidth;
    }

    void decodeStrip(byte[] out, int bitsPerPixel, int bytesPerRow, byte[] compressed, int rows) throws IOException {
        decodeLzw(compressed, out);
        // A null predictor skips filtering; rows * bytesPerRow must not exceed out.length.
        for (int r = 0; predictor != null && r < rows; r++) {
            predictor.filterRow(out, r * bytesPerRow, bytesPerRow);
        }
    }

    /**
     * TIFF 6.0 LZW: codes of 9 to 12 bits, first bit first, Clear 256, EOI
     * 257, the code width growing one code early.
     */
    static void decodeLzw(byte[] in, byte[] out) throws IOException {
        // Codes 0 to 255 stand for single bytes; 256 and 257 are Clear and EOI, so new strings
        // start at 258.
        byte[][] table = new byte[4096][];
        for (int i = 0; i < 256; i++) {
            table[i] = new byte[] { (byte) i };
        }
        int next = 258;
        int width = 9;
        long bitPos = 0;
        int outPos = 0;
        byte[] prev = null;
        // Decoding also stops when out is full or fewer than width bits remain.
        while (outPos < out.length && bitPos + width <= in.length * 8L) {
            int code = 0;
            for (int k = 0; k < width; k++, bitPos++) {
                // Bits are taken most significant first within each byte.
                code = code << 1 | (in[(int) (bitPos >> 3)] >> (7 - (int) (bitPos & 7))) & 1;
            }
            if (code == 257) {
                break;
            }
            if (code == 256) {
                next = 258;
                width = 9;
                prev = null;
                continue;
            }
            byte[] entry;
            if (code < next && table[code] != null) {
                entry = table[code];
            } else if (code == next && prev != null) {
                entry = append(prev, prev[0]);
            } else {
                throw new IOException("bad LZW code " + code);
            }
            // Output past the end of out is dropped.
            int n = Math.min(entry.length, out.length - outPos);
            System.arraycopy(entry, 0, out, outPos, n);
            outPos += n;
            // Right after Clear prev is null, so the first code adds no entry; the table stops
            // growing at 4096.
            if (prev != null && next < 4096) {
                table[next++] = append(prev, entry[0]);
            }
            prev = entry;
            // The width grows one code early: once next reaches 511, next + 1 is 512 and 10-bit
            // codes are read.
            width = next + 1 >= 2048 ? 12 : next + 1 >= 1024 ? 11 : next + 1 >= 512 ? 10 : 9;
        }
    }

    private static byte[] append(byte[] b, byte last) {
        byte[] r = new byte[b.length + 1];
        System.arraycopy(b, 0, r, 0, b.length);
        r[b.length] = last;
        return r;
    }
}
