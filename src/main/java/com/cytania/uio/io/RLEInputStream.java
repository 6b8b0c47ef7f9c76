package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes BMP run-length data: read() gives one pixel index. The escape
 * records end a row, end the bitmap or move the position; each is thrown as
 * its exception. The end of the data ends the bitmap too.
 */
public abstract class RLEInputStream extends InputStream {

    /** 00 00: end of the row */
    public static class EndOfLineException extends IOException {
    }

    /** 00 01, or the end of the data: end of the bitmap */
    public static class EndOfBitmapException extends IOException {
    }

    /** 00 02 dx dy: its message is the hex of (dx << 8) | dy */
    public static class DeltaRecordException extends IOException {
        public DeltaRecordException(int dx, int dy) {
            super(Integer.toHexString((dx << 8) | dy));
        }
    }

    /** length of an encoded run, the pixels left in it, and its value */
    protected int runLength, runLeft, runValue;
    /** pixels left in an absolute run */
    protected int absoluteLeft;

    /**
     * Reads the next byte of the data.
     *
     * @throws EndOfBitmapException at the end of the data
     */
    protected abstract int nextByte() throws IOException;

    /**
     * Starts an absolute run of n pixels.
     */
    protected abstract void startAbsolute(int n) throws IOException;

    /**
     * Reads a pixel of the absolute run; the run's padding is read after its
     * last pixel.
     */
    protected abstract int nextAbsolute() throws IOException;

    /**
     * Returns pixel i of an encoded run of value.
     */
    protected abstract int runPixel(int value, int i);

    public int read() throws IOException {
        while (true) {
            if (runLeft > 0) {
                return runPixel(runValue, runLength - runLeft--);
            }
            if (absoluteLeft > 0) {
                absoluteLeft--;
                return nextAbsolute();
            }
            int n = nextByte();
            int v = nextByte();
            if (n > 0) {
                runLength = runLeft = n;
                runValue = v;
                continue;
            }
            switch (v) {
                case 0:
                    throw new EndOfLineException();
                case 1:
                    throw new EndOfBitmapException();
                case 2:
                    int dx = nextByte();
                    throw new DeltaRecordException(dx, nextByte());
                default:
                    absoluteLeft = v;
                    startAbsolute(v);
            }
        }
    }
}
