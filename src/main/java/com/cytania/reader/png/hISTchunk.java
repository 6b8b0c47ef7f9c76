/*
 * Stands for a PNG histogram chunk. It passes only the type and the raw bytes or source location
 * to the base class and does no parsing of its own.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class hISTchunk extends AbstractChunk {
    public static final String NAME;

    static {
        String name = "".intern();
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 27 : i % 5 == 1 ? 73 : i % 5 == 2 ? 65 : i % 5 == 3 ? 78 : 65;
        }
        name = new String(chars).intern();
        NAME = name;
    }

    public hISTchunk(int type, byte[] data, long checksum) {
        super(type, data, checksum);
    }

    /**
     * This constructor does nothing beyond the base constructor and makes no fillData call.
     */
    public hISTchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
            throws IOException {
        super(type, source, filePointer, dataLength);
    }

}
