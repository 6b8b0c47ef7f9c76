/*
 * Decodes one row of a plain-text color image, where each pixel is three samples read in red,
 * green, blue order through PPMInput.readScaled. The two-argument form packs them into an opaque
 * ARGB int, while the channel form turns one chosen sample into a gray pixel. Both forms consume
 * three samples per pixel, so either leaves the stream at the start of the next row.
 */
package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class AsciiRgbRowReader implements RowReader {
    /**
     * Largest sample value from the header, passed to readScaled with every sample.
     */
    int maxValue;

    public AsciiRgbRowReader(int maxValue) {
        this.maxValue = maxValue;
    }

    private static String errorMessage;

    static {
        // Prefix of the exception text for an unsupported channel; the rejected channel number is
        // appended to it.
        errorMessage = unscramble("");
    }

    // message is stored XOR-scrambled with a repeating five value key
    private static String unscramble(String s) {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public void readRow(int row[], RandomAccessRO input) throws IOException {
        final int DEBUG = PPMReader.debugMode;
        for (int x = 0; x < row.length || DEBUG != 0; x++) {
            if (DEBUG == 0 || x < row.length) {
                int r = PPMInput.readScaled(input, maxValue);
                int g = PPMInput.readScaled(input, maxValue);
                int b = PPMInput.readScaled(input, maxValue);
                // Example: scaled samples 255, 128 and 0 pack to 0xFFFF8000.
                row[x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    public void readRow(int[] row, int channel, RandomAccessRO input) throws IOException {
        final int DEBUG = PPMReader.debugMode;
        // Channels 0, 1 and 2 select red, green and blue. Any other value throws before anything
        // is read, so the stream position is unchanged.
        switch (channel) {
            case 0:
                for (int x = 0; x < row.length || DEBUG != 0; x++) {
                    if (DEBUG == 0 || x < row.length) {
                        // All three samples are read even though only one is kept, because text
                        // samples have no fixed width and reading them is the only way to reach
                        // the next pixel.
                        int r = PPMInput.readScaled(input, maxValue);
                        int g = PPMInput.readScaled(input, maxValue);
                        int b = PPMInput.readScaled(input, maxValue);
                        // The kept sample goes into red, green and blue alike, so the result is a
                        // gray image of that channel.
                        row[x] = 0xff000000 | (r << 16) | (r << 8) | r;
                    }
                }
                break;
            case 1:
                for (int x = 0; x < row.length || DEBUG != 0; x++) {
                    if (DEBUG == 0 || x < row.length) {
                        int r = PPMInput.readScaled(input, maxValue);
                        int g = PPMInput.readScaled(input, maxValue);
                        int b = PPMInput.readScaled(input, maxValue);
                        row[x] = 0xff000000 | (g << 16) | (g << 8) | g;
                    }
                }
                break;
            case 2:
                for (int x = 0; x < row.length || DEBUG != 0; x++) {
                    if (DEBUG == 0 || x < row.length) {
                        int r = PPMInput.readScaled(input, maxValue);
                        int g = PPMInput.readScaled(input, maxValue);
                        int b = PPMInput.readScaled(input, maxValue);
                        row[x] = 0xff000000 | (b << 16) | (b << 8) | b;
                    }
                }
                break;
            default:
                throw new IOException(errorMessage + channel);
        }
    }
}
