/*
 * Holds one parsed IPTC dataset: its record and dataset numbers, its bytes and where those bytes
 * start in the source array.
 */
package com.cytania.reader.iptc;

public class IPTCEntry {

    int recordNumber;
    int dataSetNumber;
    byte[] data;
    private int offset;
    /**
     * Static and shared by every entry; IPTCParser reads it on each call and parseIPTC may
     * increment it.
     */
    public static int state;

    public IPTCEntry(int recordNumber, int dataSetNumber, int offset, byte[] data) {
        this.recordNumber = recordNumber;
        this.dataSetNumber = dataSetNumber;
        this.data = data;
        this.offset = offset;
    }

    public int getRecordNumber() {
        return recordNumber;
    }

    public int getDataSetNumber() {
        return dataSetNumber;
    }

    public byte[] getData() {
        return data;
    }

    public int getOffset() {
        return offset;
    }
}
