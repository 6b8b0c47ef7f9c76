package com.cytania.reader.jfif;

/**
 * Shared by the JPEG, JFIF, EXIF and PSD resource classes.
 */
public interface JFIFConstants {
}
