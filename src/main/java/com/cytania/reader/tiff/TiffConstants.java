package com.cytania.reader.tiff;

/**
 * Shared by the TIFF classes.
 */
public interface TiffConstants {
}
