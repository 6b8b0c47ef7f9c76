/*
 * Chunk type for a JNG stream with no behaviour of its own: each constructor passes the type code
 * and either in-memory data and checksum or a source position and length to AbstractChunk.
 */
package com.cytania.reader.jng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class JSEPchunk extends AbstractChunk {
    public static final String NAME;

    static {
        char[] text = new char[]{};

        // intern() returns the pooled instance, so NAME can be compared by reference with other
        // interned strings of equal text.
        NAME = new String(text).intern();

    }

    public JSEPchunk(int type, byte[] data, long checksum) {
        super(type, data, checksum);
    }

    public JSEPchunk(int type, RandomAccessRO source, long filePointer, int dataLength) throws IOException {
        super(type, source, filePointer, dataLength);
    }
}
