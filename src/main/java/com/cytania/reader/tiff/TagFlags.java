/*
 * Holds a bit set of tag properties. The constants are distinct single bits that can be ORed
 * together, and emptyFlags has none set.
 */
package com.cytania.reader.tiff;

/**
 * Helper class for TIFF tag
 */
class TagFlags {

    public static final TagFlags emptyFlags = new TagFlags();
    public static final int USER = 1;
    public static final int INFO = 2;
    public static final int NEED_DECODER = 4;
    public static final int GPS = 8;
    int flags;

    private TagFlags() {
    }

    public TagFlags(int flags) {
        this.flags = flags;
    }
}
