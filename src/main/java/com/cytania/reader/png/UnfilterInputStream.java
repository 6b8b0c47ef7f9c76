/*
 * Undoes PNG scanline filtering on an inflated image stream and hands out the reconstructed bytes.
 * The constructor sizes two row buffers and reads the first row. read() serves bytes from the
 * current row and calls readRow when it is used up. readRow saves the finished row as the prior
 * row before reading and unfiltering the next one. The filter-type byte at the head of each row is
 * consumed here, so callers see only pixel bytes.
 */
package com.cytania.reader.png;

import com.cytania.uio.Sys;
import com.cytania.uio.io.IOutils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class UnfilterInputStream extends FilterInputStream {
    private static final String errorPrefix;

    private int bytesPerPixel;

    private byte[] priorRow;

    private byte[] rowBuffer;

    private int rowPos;

    private int filterType;

    /**
     * Creates new UnfilterInputStream
     */
    public UnfilterInputStream(InputStream src, int bitsPerPixel, int bytesPerRow) throws IOException {
        super(src);
        // Sub-byte pixel depths such as 1, 2 or 4 bits round down to zero here, and PNG filters
        // then refer to the byte one position back, hence the minimum of 1.
        bytesPerPixel = (bitsPerPixel / 8);
        if (bytesPerPixel == 0) {
            bytesPerPixel = 1;
        }
        // bytesPerRow counts the leading filter-type byte, so the buffers hold bytesPerRow - 1
        // pixel bytes; a 10-byte row gives 9. priorRow starts all zero, which is what unfiltering
        // the first row needs.
        priorRow = new byte[bytesPerRow == 1 ? 1 : (bytesPerRow - 1)];
        rowBuffer = new byte[bytesPerRow == 1 ? 1 : (bytesPerRow - 1)];
        readRow();
    }

    /**
     * Returns the next byte as a value from 0 to 255, loading the next row once the current one
     * has been used up.
     */
    public int read() throws IOException {
        if (rowPos == rowBuffer.length) {
            readRow();
        }
        return (rowBuffer[rowPos++] & 0xff);
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * With PngReader.controlFlag clear, copies bytes one by one through read() into b[off] to
     * b[off+len-1] and returns len. A len of 0 returns 0 without touching the stream. A -1 from
     * read() stops the copy early and returns the count copied so far.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        boolean cond = PngReader.controlFlag;
        int cnt = 0;
        boolean check = !cond;
        while (true) {
            int r = 0;
            boolean done;
            if (check) {
                if (cnt < len) {
                    check = false;
                    continue;
                }
                done = true;
            } else {
                r = read();
                done = false;
            }
            while (true) {
                if (done) {
                    r = cnt;
                    if (!cond) {
                        return r;
                    }
                    done = false;
                    continue;
                }
                if (r != -1) {
                    b[cnt + off] = (byte) r;
                    cnt++;
                    check = true;
                    break;
                }
                done = true;
            }
        }
    }

    /**
     * Reads the next row; its leading byte selects the filter to undo against the prior row.
     */
    void readRow() throws IOException {
        boolean cond = PngReader.controlFlag;
        // The current row is saved before rowBuffer is overwritten, because Up, Average and Paeth
        // reconstruct against the previous row's already unfiltered bytes.
        System.arraycopy(rowBuffer, 0, priorRow, 0, rowBuffer.length);
        int i = 0;
        boolean check = !cond;
        while (true) {
            if (check) {
                if (i < rowBuffer.length) {
                    check = false;
                    continue;
                }
                filterType = in.read();
                IOutils.readFully(in, rowBuffer);
                rowPos = 0;
                if (!cond) {
                    switch (filterType) {
                        case 0 -> {
                        }
                        case 1 -> RowFilters.unfilterSub(rowBuffer, bytesPerPixel);
                        case 2 -> RowFilters.unfilterUp(rowBuffer, priorRow);
                        case 3 -> RowFilters.unfilterAverage(rowBuffer, priorRow, bytesPerPixel);
                        case 4 -> RowFilters.unfilterPaeth(rowBuffer, priorRow, bytesPerPixel);
                        // An unknown filter type is printed to Sys.out after errorPrefix, and the
                        // row is left as read.
                        default -> Sys.out.println((errorPrefix + filterType));
                    }
                    return;
                }
            }
            rowBuffer[i] = 0;
            i++;
            check = true;
        }
    }

    static {
        // Builds errorPrefix by XOR-ing each character with one of five key values, chosen by its
        // index modulo 5, and then interns the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        while (!(length <= i)) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 66;
                case 1 -> 39;
                case 2 -> 107;
                case 3 -> 69;
                default -> 119;
            };
            i++;
        }
        errorPrefix = new String(chars).intern();
    }
}
