package com.cytania.uio.buffer;

/**
 * Marks data that is held in or read through a buffer.
 */
public interface Buffer {
}
