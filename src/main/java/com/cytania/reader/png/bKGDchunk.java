/*
 * Holds a PNG bKGD chunk's background color, decoded from the chunk data according to the image's
 * color type. Both constructors end in parseBackground. The stream constructor calls fillData
 * first, since parseBackground reads the data field. getColor hands out a copy of the decoded
 * values.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class bKGDchunk extends AbstractChunk {
    public static final String NAME;

    /**
     * Holds one entry (a palette index or grey level) for indexed and greyscale types, or three
     * entries (red, green, blue) for truecolor types; it is null for any other color type.
     */
    short[] backgroundColor;


    public bKGDchunk(int type, byte[] data, int colorType, long checksum) {
        super(type, data, checksum);
        parseBackground(colorType, data);
    }

    public bKGDchunk(int type, RandomAccessRO source, int colorType, long filePointer, int dataLength) throws IOException {
        super(type, source, filePointer, dataLength);
        fillData();
        parseBackground(colorType, data);
    }

    /**
     * With PngReader.controlFlag clear, each color type returns after its own case. Type 3 reads
     * one unsigned byte, types 0 and 4 read one big-endian 16-bit value, and types 2 and 6 read
     * three. data must hold at least 1, 2 or 6 bytes respectively.
     */
    private void parseBackground(int colorType, byte[] data) {
        boolean cond = PngReader.controlFlag;
        switch (colorType) {
            case 3:
                backgroundColor = new short[]{(short) (data[0] & 0xff)};
                if (!cond) return;
                // fall through
            case 0:
            case 4:
                // The (short) cast keeps only the low 16 bits, so samples above 32767 come out
                // negative: bytes 0xFF 0xFF give -1, and callers need & 0xffff to get the unsigned
                // value.
                backgroundColor = new short[]{(short) ((data[0] << 8) | (data[1] & 0xff))};
                if (!cond) return;
                // fall through
            case 2:
            case 6:
                backgroundColor = new short[]{(short) ((data[0] << 8) | (data[1] & 0xff)),
                        (short) ((data[2] << 8) | (data[3] & 0xff)),
                        (short) ((data[4] << 8) | (data[5] & 0xff))};
                break;
            default:
                break;
        }
    }

    public short[] getColor() {
        // Returns a copy so callers cannot change the stored color. This needs parseBackground to
        // have recognised the color type, because backgroundColor is null otherwise.
        short[] b = new short[backgroundColor.length];
        System.arraycopy(backgroundColor, 0, b, 0, backgroundColor.length);
        return b;
    }

    static {
        // Builds NAME by XOR-ing each character with one of five key values, chosen by its index
        // modulo 5, and then interns the result.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        while (!(length <= i)) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 119;
                case 1 -> 112;
                case 2 -> 109;
                case 3 -> 106;
                default -> 4;
            };
            i++;
        }
        NAME = new String(chars).intern();
    }
}
