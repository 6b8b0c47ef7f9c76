/*
 * Defines the GIF extension label values that blocks return from getExtensionType.
 */
package com.cytania.reader.gif;

public interface GIFExtensionBlock {
	int PLAIN_TEXT_EXTENSION = 0x01;
	int GRAPHIC_CONTROL_EXTENSION = 0xf9;
	int COMMENT_EXTENSION = 0xfe;
	int APPLICATION_EXTENSION = 0xff;

	int getExtensionType();
}
