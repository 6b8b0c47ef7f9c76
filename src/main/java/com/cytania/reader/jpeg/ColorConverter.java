package com.cytania.reader.jpeg;

/**
 * Provides various conversion methods used to convert YCC color-space to RGB
 * and CMYC to RGB.
 */
public class ColorConverter {
    public static final float C_RED = (float) 0.2989;

    public static final float C_GREEN = (float) 0.5866;

    public static final float C_BLUE = (float) 0.1145;

    /**
     * Converts rgb values to ycc color space
     *
     * <p>(4:4:4)
     *
     * @param r red
     * @param g green
     * @param b blue
     * @return ycc color-space values
     */
    public static float[] rgb2ycc(int r, int g, int b) {
        float Y, Cb, Cr;
        Y = C_RED * r + C_GREEN * g + C_BLUE * b;
        Cb = (r - Y) / (2 * (1 - C_RED));
        Cr = (b - Y) / (2 * (1 - C_BLUE));
        return new float[] { Y, Cb, Cr };
    }

    /**
     * Converts ycc color space values to rgb values
     *
     * <p>(4:4:4)
     *
     * @param y  y
     * @param cb cb
     * @param cr cr
     * @return rgb values
     */
    public static int[] ycc2rgb(float y, float cb, float cr) {
        int r = (int) (y + 1.4022F * cb);
        int b = (int) (y + 1.7720F * cr);
        int g = (int) (y - 0.34414 * cr - 0.71414 * cb);
        if (r > 255)
            r = 255;
        else if (r < 0)
            r = 0;
        if (g > 255)
            g = 255;
        else if (g < 0)
            g = 0;
        if (b > 255)
            b = 255;
        else if (b < 0)
            b = 0;
        return new int[] { r, g, b };
    }

    /**
     * Converts ycc color space values to rgb values and composes integer 0xffrrggbb
     *
     * <p>(4:4:4)
     *
     * @param y  y
     * @param cb cb
     * @param cr cr
     * @return rgb values
     */
    public static int ycc2rgbInt(float y, float cb, float cr) {
        int r = (int) (y + 1.4022F * cb);
        int b = (int) (y + 1.7720F * cr);
        int g = (int) (y - 0.34414 * cr - 0.71414 * cb);
        if (r > 255)
            r = 255;
        else if (r < 0)
            r = 0;
        if (g > 255)
            g = 255;
        else if (g < 0)
            g = 0;
        if (b > 255)
            b = 255;
        else if (b < 0)
            b = 0;

        return 0xff << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Converts ycc color space values, each subtracted from FF, to rgb values
     * and composes integer 0xffrrggbb
     *
     * <p>(4:4:4)
     *
     * @param y  y
     * @param cb cb
     * @param cr cr
     * @return rgb values
     */
    public static int cmyc2rgbInt(float y, float cb, float cr, int FF) {
        int r = (int) (y + 1.4022F * cb);
        int b = (int) (y + 1.7720F * cr);
        int g = (int) (y - 0.34414 * cr - 0.71414 * cb);
        r = FF - r;
        g = FF - g;
        b = FF - b;
        if (r > 255)
            r = 255;
        else if (r < 0)
            r = 0;
        if (g > 255)
            g = 255;
        else if (g < 0)
            g = 0;
        if (b > 255)
            b = 255;
        else if (b < 0)
            b = 0;

        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Converts ycc color space values to rgb values, inverted twice against FF and 0xff
     *
     * <p>(4:4:4)
     *
     * @param y  y
     * @param cb cb
     * @param cr cr
     * @param rgb - array rgb[0]=r, rgb[1]=g, rgb[2]=b, rgb[3] is set to 0
     */
    public static void cmyc2rgbInt(float y, float cb, float cr, int FF,
                                   int[] rgb) {
        int r = (int) (y + 1.4022F * cb);
        int b = (int) (y + 1.7720F * cr);
        int g = (int) (y - 0.34414 * cr - 0.71414 * cb);
        r = 0xff - (FF - r);
        g = 0xff - (FF - g);
        b = 0xff - (FF - b);
        if (r > 255)
            r = 255;
        else if (r < 0)
            r = 0;
        if (g > 255)
            g = 255;
        else if (g < 0)
            g = 0;
        if (b > 255)
            b = 255;
        else if (b < 0)
            b = 0;

        rgb[0] = r;
        rgb[1] = g;
        rgb[2] = b;
        rgb[3] = 0;
    }

    /**
     * Converts ycc color space values, each subtracted from FF, to rgb values
     *
     * <p>(4:4:4)
     *
     * @param y  y
     * @param cb cb
     * @param cr cr
     * @param rgb - array rgb[0]=r, rgb[1]=g, rgb[2]=b, rgb[3] is set to 0
     */
    public static void cmyc2rgbInt2(float y, float cb, float cr, int FF,
                                    int[] rgb) {
        int r = (int) (y + 1.4022F * cb);
        int b = (int) (y + 1.7720F * cr);
        int g = (int) (y - 0.34414 * cr - 0.71414 * cb);
        r = (FF - r);
        g = (FF - g);
        b = (FF - b);
        if (r > 255)
            r = 255;
        else if (r < 0)
            r = 0;
        if (g > 255)
            g = 255;
        else if (g < 0)
            g = 0;
        if (b > 255)
            b = 255;
        else if (b < 0)
            b = 0;

        rgb[0] = r;
        rgb[1] = g;
        rgb[2] = b;
        rgb[3] = 0;
    }
}
