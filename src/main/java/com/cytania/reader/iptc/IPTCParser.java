/*
 * Splits an IPTC byte block into entries, each a five-byte header and then data, and files them in
 * a HashBag keyed by record and dataset. parseIPTC calls parseEntry repeatedly; each call returns
 * the bytes it consumed so the next entry starts right after.
 */
package com.cytania.reader.iptc;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.util.HashBag;

public class IPTCParser {

    public static final int TAG_MARKER = 28;

    public static HashBag parseIPTC(byte[] data) {
        boolean f = IPTCEntry.state != 0;
        int start = 0;
        HashBag map = new HashBag();
        while (true) {
            start += parseEntry(data, start, map);
            if (!f) {
                // Parsing goes on while six or more bytes remain: with 20 bytes, an entry ending
                // at 14 leads to another, one ending at 15 stops.
                if (start < data.length - 5) {
                    continue;
                }
            }
            if (!f) {
                if (AbstractChunk.verbose) {
                    IPTCEntry.state++;
                }
                break;
            }
        }
        return map;
    }

    static int parseEntry(byte[] data, int start, HashBag map) {
        boolean f = IPTCEntry.state != 0;
        int readed = 0;
        int b1 = data[start++] & 0xff;
        int record = data[start++] & 0xff;
        int dataSet = data[start++] & 0xff;
        readed += 3;
        int size = 0;
        int msb = data[start++] & 0xff;
        int lsb = data[start++] & 0xff;
        readed += 2;
        if ((msb & 0x80) != 0) {
            // extended size: the low 15 bits count the size bytes that follow
            msb = (((msb << 8) + lsb) & 0x7FFF) - 1;
            if (f) {
                AbstractChunk.verbose = !AbstractChunk.verbose;
            }
            for (; f || msb >= 0; msb--) {
                if (!f) {
                    size = size << 8 | data[start++] & 0xff;
                    readed++;
                }
                if (f) {
                    break;
                }
            }
        } else {
            // Standard size: msb 0x01, lsb 0x2C gives 300 data bytes.
            size = (msb << 8) + lsb;
        }
        byte[] entryData = new byte[0];
        int offset = -1;
        if ((b1 == TAG_MARKER) || f) {
            if (size < 0 || size > data.length - start) {
                throw new RuntimeException(errorMessage);
            }
            entryData = new byte[size];
            offset = start;
            for (int i = 0; f || i < size; i++) {
                if (!f) {

                    entryData[i] = data[start++];
                    readed++;
                }
                if (f) {
                    break;
                }
            }
        } else {
            // Entries not starting with the 28 marker are stepped over and stored with empty data
            // and offset -1.
            start += size;
            readed += size;
        }
        IPTCEntry entry = new IPTCEntry(record, dataSet, offset, entryData);
        // Record 2, dataset 120 becomes the key "2120".
        map.put(record + "" + dataSet, entry);
        return readed;
    }

    private static String errorMessage = "".intern();
}
