/*
 * Picks and backs the pixel decoders for each PNG format. createReader and createPaletteReader
 * choose a reader class from the colour type and bit depth, and the static helpers do the stream
 * reads and ARGB packing. For depths below eight bits, readBit keeps a bit position and the
 * current byte in one-element arrays that each caller owns, so every reader keeps its own cursor.
 * The whole-byte helpers read one stream byte per channel, drop the low byte of 16-bit samples,
 * and pack the result as 0xAARRGGBB.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

class PngPixelReaders {
    /**
     * Message prefixes used by the two exceptions in createReader.
     */
    private static String[] errorMessages;

    static {
        // Each message is built by XORing its characters with a key that repeats every five
        // positions.
        String[] messages = new String[2];

        String message = "".intern();
        char[] chars = message.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 80 : i % 5 == 1 ? 30 : i % 5 == 2 ? 83 : i % 5 == 3 ? 81 : 11;
        }
        message = new String(chars).intern();
        messages[0] = message;

        message = "".intern();
        chars = message.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 80 : i % 5 == 1 ? 30 : i % 5 == 2 ? 83 : i % 5 == 3 ? 81 : 11;
        }
        message = new String(chars).intern();
        messages[1] = message;
        errorMessages = messages;
    }

    /**
     * bitMasks[k] picks out bit k, so readBit's count from 7 down to 0 reads the most significant
     * bit first.
     */
    static int bitMasks[] = {1, 2, 4, 8, 16, 32, 64, 128};

    /**
     * Colour type 3 reaches the break and throws, so palette images must go through
     * createPaletteReader instead.
     */
    static PixelReader createReader(int bitsPerSample, int colorType) {
        // A colour type not listed throws errorMessages[0] with that type added to the end.
        switch (colorType) {
            case 0:    //GRAY
                if (bitsPerSample == 1) {
                    return new Gray1Reader();
                } else if (bitsPerSample == 2) {
                    return new Gray2Reader();
                } else if (bitsPerSample == 4) {
                    return new Gray4Reader();
                } else if (bitsPerSample == 8) {
                    return new Gray8Reader();
                } else if (bitsPerSample == 16) {
                    return new Gray16Reader();
                }
            // The cases fall through. An unmatched gray or RGB depth passes the later depth
            // checks, which match nothing new, and ends at the break and the final throw.
            case 4:   //GRAY + ALPHA CHANNEL
                if (bitsPerSample == 8) {
                    return new GrayAlpha8Reader();
                } else if (bitsPerSample == 16) {
                    return new GrayAlpha16Reader();
                }
            case 2:   //RGB
                if (bitsPerSample == 8) {
                    return new Rgb8Reader();
                } else if (bitsPerSample == 16) {
                    return new Rgb16Reader();
                }

            case 6:    //RGB + ALPHA CHANNEL
                if (bitsPerSample == 8) {
                    return new Rgba8Reader();
                } else if (bitsPerSample == 16) {
                    return new Rgba16Reader();
                }
                break;
            case 3:   //PALETTE
                break;
            default:
                throw new RuntimeException(errorMessages[0] + colorType);
        }
        throw new RuntimeException(errorMessages[1]);
    }

    /**
     * Depths other than 1, 2, 4 or 8 return null instead of throwing.
     */
    static PixelReader createPaletteReader(int bitsPerSample, PLTEchunk plte) {
        if (bitsPerSample == 1) {
            return new Palette1Reader(plte);
        } else if (bitsPerSample == 2) {
            return new Palette2Reader(plte);
        } else if (bitsPerSample == 4) {
            return new Palette4Reader(plte);
        } else if (bitsPerSample == 8) {
            return new Palette8Reader(plte);
        }
        return null;
    }

    // reads the next bit of the current byte; a new byte is fetched whenever bitIndex is 7
    static int readBit(int[] bitIndex, int[] b, InputStream in) throws IOException {
        if (bitIndex[0] == 7) b[0] = in.read() & 0xff;

        // The index counts down from 7, so byte 0xA0 gives the bits 1,0,1,0,0,0,0,0 over eight
        // calls.
        boolean bit = (b[0] & bitMasks[bitIndex[0]]) != 0;

        // This is a post-decrement: once bit 0 has been read, the index wraps back to 7 and the
        // next call fetches a new byte.
        if (bitIndex[0]-- == 0) {
            bitIndex[0] = 7;
        }

        return (bit) ? 1 : 0;
    }

    static int readGray8(InputStream in)
            throws IOException {
        int gray = in.read();

        // Without the masks, an end-of-stream -1 would set every bit of the pixel; with them, each
        // channel reads 255.
        return 0xFF000000 + ((gray & 0xFF) << 16) + ((gray & 0xFF) << 8) + (gray & 0xFF);
    }

    /**
     * Keeps only the high byte of each big-endian 16-bit sample, so the bytes 0x12 0x34 give gray
     * 0x12.
     */
    static int readGray16(InputStream in)
            throws IOException {
        int gray = in.read();
        in.read();

        return 0xFF000000 + ((gray & 0xFF) << 16) + ((gray & 0xFF) << 8) + (gray & 0xFF);
    }

    /**
     * The gray byte comes first and alpha second. Alpha goes to the top byte unchanged, with no
     * premultiplication.
     */
    static int readGrayAlpha8(InputStream in)
            throws IOException {
        int gray = in.read();
        int alpha = in.read();
        return ((alpha & 0xff) << 24) + ((gray & 0xFF) << 16) + ((gray & 0xFF) << 8) + (gray & 0xFF);
    }

    /**
     * Each 16-bit sample gives its high byte, and the low byte after it is read and thrown away.
     */
    static int readGrayAlpha16(InputStream in)
            throws IOException {
        int gray = in.read();
        in.read();
        int alpha = in.read();
        in.read();

        return ((alpha & 0xff) << 24) + ((gray & 0xFF) << 16) + ((gray & 0xFF) << 8) + (gray & 0xFF);
    }

    /**
     * Reads the bytes in stream order red, green, blue and packs them behind a fixed alpha of
     * 0xFF.
     */
    static int readRgb8(InputStream in)
            throws IOException {
        int red = in.read();
        int green = in.read();
        int blue = in.read();

        return 0xFF000000 + ((red & 0xFF) << 16) + ((green & 0xFF) << 8) + (blue & 0xFF);
    }

    /**
     * Like readRgb8, but each channel uses the high byte of its 16-bit sample, so six bytes are
     * consumed.
     */
    static int readRgb16(InputStream in)
            throws IOException {
        int red = in.read();
        in.read();
        int green = in.read();
        in.read();
        int blue = in.read();
        in.read();

        return 0xFF000000 + ((red & 0xFF) << 16) + ((green & 0xFF) << 8) + (blue & 0xFF);
    }

    /**
     * Alpha is the fourth byte in the stream but goes into the top byte of the packed ARGB value.
     */
    static int readRgba8(InputStream in)
            throws IOException {
        int red = in.read();
        int green = in.read();
        int blue = in.read();
        int alpha = in.read();

        return ((alpha & 0xff) << 24) + ((red & 0xFF) << 16) + ((green & 0xFF) << 8) + (blue & 0xFF);
    }

    /**
     * Reads eight bytes and keeps the high byte of each of the four 16-bit channels.
     */
    static int readRgba16(InputStream in)
            throws IOException {
        int red = in.read();
        in.read();
        int green = in.read();
        in.read();
        int blue = in.read();
        in.read();
        int alpha = in.read();
        in.read();

        return ((alpha & 0xff) << 24) + ((red & 0xFF) << 16) + ((green & 0xFF) << 8) + (blue & 0xFF);
    }
}
