/*
 * Parses a PNG embedded ICC profile chunk. The data holds a zero-terminated profile name, a
 * compression method byte that must be zero, and the compressed profile bytes, which are
 * decompressed during construction. Both constructors end in parseProfile, and the source-based
 * one calls fillData first. The getters return the parsed name and the decompressed bytes.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class iCCPchunk extends AbstractChunk {
    public static final String NAME;
    private static String errorMessage;

    static {
        String text = "".intern();
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 57 : i % 5 == 1 ? 123 : i % 5 == 2 ? 98 : i % 5 == 3 ? 70 : 96;
        }
        text = new String(chars).intern();
        errorMessage = text;
        text = "".intern();
        chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 57 : i % 5 == 1 ? 123 : i % 5 == 2 ? 98 : i % 5 == 3 ? 70 : 96;
        }
        text = new String(chars).intern();
        NAME = text;
    }

    private String profileName;
    private byte compressionMethod;
    private byte[] profile;

    public iCCPchunk(int type, byte[] data, long checksum) {
        super(type, data, checksum);

        parseProfile();
    }

    public iCCPchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
            throws IOException {
        super(type, source, filePointer, dataLength);

        fillData();

        parseProfile();
    }

    private void parseProfile() {
        // Holds the index of the last name byte. A zero at index 0 leaves it at -1, which gives an
        // empty name.
        int commonEndIndex = 0;

        for (int i = 0; i < data.length; i++) {
            byte symbol = data[i];
            if (symbol == 0) {
                commonEndIndex = i - 1;
                break;
            }
        }
        // This String constructor decodes with the platform default charset; for the bytes
        // 'a','b',0 the name is "ab".
        profileName = new String(data, 0, commonEndIndex + 1);
        // 0 -> deflate
        compressionMethod = data[commonEndIndex + 2];
        // The method byte sits just after the terminator. Any value other than 0 throws
        // InternalError with errorMessage.
        if (compressionMethod != 0) throw new InternalError(errorMessage);
        // data of deflated profile
        int compressedProfileLength = data.length - (commonEndIndex + 3);
        try {
            profile = ZipUtils

                    .decompress(data, commonEndIndex + 3,
                            compressedProfileLength);
        } catch (IOException e) {
            // A decompression IOException is printed and swallowed, so profile keeps its default
            // of null.
            e.printStackTrace();
        }
    }

    public byte[] getProfile() {
        return profile;
    }

    public String getProfileName() {
        return profileName;
    }
}
