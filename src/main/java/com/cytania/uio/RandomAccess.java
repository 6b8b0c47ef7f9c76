package com.cytania.uio;

import java.io.DataInput;
import java.io.IOException;

/**
 * Random access that can also write. Writes honour the byte order.
 */
public interface RandomAccess extends RandomAccessRO, DataInput {
    public void write(int b) throws IOException;

    public void write(byte[] b) throws IOException;

    public void writeShort(int v) throws IOException;
}
