package com.cytania.reader.jng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class JSEPchunk extends AbstractChunk {
    public static final String NAME;

    static {
        char[] text = new char[]{};

        NAME = new String(text).intern();

    }

    public JSEPchunk(int length, byte[] data, long chunkPointer) {
        super(length, data, chunkPointer);
    }

    public JSEPchunk(int length, RandomAccessRO raf, long chunkPointer, int chunkOptions) throws IOException {
        super(length, raf, chunkPointer, chunkOptions);
    }
}
