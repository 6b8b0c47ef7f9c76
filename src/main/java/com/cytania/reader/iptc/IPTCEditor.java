/*
 * Wraps a raw IPTC byte array, parses it once into keyed entries, and writes changed entry bytes
 * back into that same array in place.
 */
package com.cytania.reader.iptc;

import com.cytania.util.HashBag;

import java.util.Enumeration;

public class IPTCEditor {

    private byte[] data;
    private HashBag bag;

    public IPTCEditor(byte[] data) {
        this.data = data;
        bag = IPTCParser.parseIPTC(data);
    }

    public Enumeration keys() {
        return bag.keys();
    }

    public int getEntryCount(Object key) {
        return bag.getCount(key);
    }

    public IPTCEntry getEntry(Object key, int index) {
        return (IPTCEntry) bag.get(key, index);
    }

    /**
     * Only entries from this bag are copied, starting at the entry's offset; entries with empty
     * data change nothing.
     */
    public void updateEntry(IPTCEntry entry) {
        byte[] entryData;
        int startOffset;

        if (bag.contains(entry)) {
            entryData = entry.getData();
            startOffset = entry.getOffset();
            if (entryData.length > 0) {
                for (int i = 0; i < entryData.length; i++) {
                    data[startOffset + i] = entryData[i];
                }
            }
        }
    }
}
