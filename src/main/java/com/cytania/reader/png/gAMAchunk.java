/*
 * Holds a PNG gamma chunk. It reads a four-byte big-endian value from given bytes or from a
 * random-access source, keeps the raw integer, and exposes it divided by 100000.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class gAMAchunk extends AbstractChunk {
    public static final String NAME;
    /**
     * With the same scaling, 45455 stands for a gamma of 0.45455.
     */
    public static final int DEFAULT_GAMMA = 45455;

    static {
        String name = "".intern();
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 10 : i % 5 == 1 ? 34 : i % 5 == 2 ? 68 : i % 5 == 3 ? 54 : 48;
        }
        name = new String(chars).intern();
        NAME = name;
    }

    int rawGamma;
    double gamma;

    public gAMAchunk(int type, byte[] data, long checksum) {
        super(type, data, checksum);
        // Packs data[0..3] big-endian, so 0x00 0x00 0xB1 0x8F gives 45455 and a gamma of 0.45455.
        rawGamma = ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        gamma = rawGamma / 100000.0;
    }

    public gAMAchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
            throws IOException {
        super(type, source, filePointer, dataLength);

        // fillData runs before the decoding below, because that decoding reads data straight away.
        fillData();

        rawGamma = ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        gamma = rawGamma / 100000.0;
    }

    public double getGamma() {
        return gamma;
    }
}
