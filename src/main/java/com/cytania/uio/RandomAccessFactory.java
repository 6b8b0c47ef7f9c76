package com.cytania.uio;

import com.cytania.uio.buffer.ByteArrayBufferManager;
import com.cytania.uio.buffer.RABufferManager;
import com.cytania.uio.buffer.RAFBufferManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Creates RandomAccessRO and RandomAccess instances on files, byte arrays
 * and windows of other instances. The byte order is big-endian (0x4D4D)
 * unless one is given.
 */
public class RandomAccessFactory {

    public static RandomAccessRO createRO(String path) throws IOException {
        return createRO(new File(path));
    }

    public static RandomAccessRO createRO(File file) throws IOException {
        return createRO(file, RandomAccessRO.BIG_ENDIAN);
    }

    public static RandomAccessRO createRO(File file, int byteOrder) throws IOException {
        return new RandomAccessBufferRO(new RAFBufferManager(new RandomAccessFile(file, "r")), byteOrder);
    }

    /**
     * The file from offset on: position 0 is the file's offset.
     */
    public static RandomAccessRO createRO(File file, long offset, int byteOrder) throws IOException {
        RandomAccessRO ro = createRO(file, byteOrder);
        return createRO(ro, offset, (int) (ro.length() - offset));
    }

    public static RandomAccessRO createRO(byte[] data) throws IOException {
        return createRO(data, RandomAccessRO.BIG_ENDIAN);
    }

    public static RandomAccessRO createRO(byte[] data, int byteOrder) throws IOException {
        return createRO(data, 0, data.length, byteOrder);
    }

    /**
     * len bytes of data from off on: position 0 is data[off].
     */
    public static RandomAccessRO createRO(byte[] data, int off, int len, int byteOrder) throws IOException {
        return new RandomAccessBufferRO(new ByteArrayBufferManager(data, off, len), byteOrder);
    }

    /**
     * A window of len bytes of parent from offset on, with its own position:
     * position 0 is the parent's offset. It takes the parent's byte order.
     */
    public static RandomAccessRO createRO(RandomAccessRO parent, long offset, int len) throws IOException {
        return new RandomAccessBufferRO(new RABufferManager(parent, offset, len), parent.getByteOrder());
    }

    public static RandomAccessRO createRO(RABufferManager manager) throws IOException {
        return new RandomAccessBufferRO(manager, RandomAccessRO.BIG_ENDIAN);
    }

    public static RandomAccess create(File file) throws IOException {
        return new RandomAccessBuffer(new RAFBufferManager(new RandomAccessFile(file, "rw")), RandomAccessRO.BIG_ENDIAN);
    }

    public static RandomAccess create(byte[] data) throws IOException {
        return create(data, RandomAccessRO.BIG_ENDIAN);
    }

    /**
     * Writes land in data, whose size is fixed.
     */
    public static RandomAccess create(byte[] data, int byteOrder) throws IOException {
        return new RandomAccessBuffer(new ByteArrayBufferManager(data, 0, data.length), byteOrder);
    }
}
