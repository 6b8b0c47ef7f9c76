/*
 * Parses a PNG international text chunk into a keyword, a language tag, a translated keyword and
 * the text. Each zero separator is found with indexOf. Both constructors finish in parseData, and
 * the source-based one calls fillData first. Broken layouts throw IOException. For compressed text
 * the trailing bytes go through ZipUtils.decompress.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class iTXtchunk extends AbstractChunk implements PNGTextChunk {
    public static final String NAME;
    public static final int MAX_KEYWORD_LENGTH = 79;

    static {
        String name = "".intern();
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 14 : i % 5 == 1 ? 102 : i % 5 == 2 ? 23 : i % 5 == 3 ? 54 : 85;
        }
        name = new String(chars).intern();
        NAME = name;
    }

    String keyword, languageTag, translatedKeyword, text;
    /**
     * The offset of the first text byte in data; it is set only where the text is decoded straight
     * from data.
     */
    int textOffset;

    public iTXtchunk(int type, byte[] data, long checksum) throws IOException {
        super(type, data, checksum);

        parseData();
    }

    public iTXtchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
            throws IOException {
        super(type, source, filePointer, dataLength);

        fillData();

        parseData();
    }

    private void parseData() throws IOException {
        int keywordEnd = indexOf((byte) 0, data, 0);    // index of the 0 byte after the keyword
        // The three bytes from the terminator through the compression method must fit; for
        // example, a terminator at 3 in 5 bytes fails because 6 > 5.
        if (keywordEnd < 0 || keywordEnd + 3 > data.length) {
            throw new IOException("malformed iTXt chunk");
        }
        keyword = new String(data, 0, keywordEnd, StandardCharsets.ISO_8859_1);
        // A flag of 1 means compressed, and any other value is read as uncompressed; the method
        // byte at keywordEnd+2 is skipped unchecked.
        byte compressionFlag = data[keywordEnd + 1];
        boolean compressed = compressionFlag == 1;
        int languageTagStart = keywordEnd + 3;
        int languageTagEnd = indexOf((byte) 0, data, languageTagStart);
        if (languageTagEnd < 0) {
            throw new IOException("malformed iTXt chunk");
        }
        // The language tag is decoded with the platform default charset, while the keyword uses
        // ISO-8859-1.
        languageTag = new String(data, languageTagStart, languageTagEnd - languageTagStart);
        int index = indexOf((byte) 0, data, languageTagEnd + 1);
        if (index < 0) {
            throw new IOException("malformed iTXt chunk");
        }
        // The translated keyword runs from just past the tag's terminator up to the third zero and
        // is decoded as UTF-8.
        translatedKeyword = new String(data, languageTagEnd + 1, index - (languageTagEnd + 1), StandardCharsets.UTF_8);
        if (compressed) {
            // Everything after the translated keyword's terminator is the compressed text.
            byte[] uncompressed = ZipUtils.decompress(data, index + 1, data.length - (index + 1));
            if (!PngReader.opaqueFlag) {
                text = new String(uncompressed, StandardCharsets.UTF_8);
                return;
            }
        }
        textOffset = index + 1;
        // The text is the rest of data as UTF-8; a terminator at the last byte gives an empty
        // text.
        text = new String(data, index + 1, data.length - (index + 1), StandardCharsets.UTF_8);
    }

    /**
     * A linear scan from offs that returns the first matching index, or -1 when none is found or
     * offs is at or past the end.
     */
    private static int indexOf(byte symbol, byte[] data, int offs) {
        int i = offs;
        for (; i < data.length && ((data[i] != symbol) || PngReader.opaqueFlag); i++) ;
        return i >= data.length ? -1 : i;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public String getTranslatedKeyword() {
        return translatedKeyword;
    }

    public String getText() {
        return text;
    }
}
