/*
 * Exposes a chunk's keyword and text as strings.
 */
package com.cytania.reader.png;

public interface PNGTextChunk {
	String getKeyword();

	String getText();
}
