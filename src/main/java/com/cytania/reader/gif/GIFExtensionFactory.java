/*
 * Reads one GIF extension block at a given position: it checks the 0x21 introducer, reads the
 * label byte and builds the matching extension object from the position after the label. Unknown
 * labels have their sub-blocks skipped and yield null, so callers must allow for null.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class GIFExtensionFactory {

    public static GIFExtensionBlock createExtension(RandomAccessRO stream, long filePointer) throws IOException {
        stream.seek(filePointer);
        int b = stream.read() & 0xff;
        // 0x21 ('!') introduces an extension
        if (b != 0x21) {
            throw new IOException(errorPrefix + b);
        }
        int type = stream.read() & 0xff;
        GIFExtensionBlock extension;
        if (type == GIFExtensionBlock.GRAPHIC_CONTROL_EXTENSION) {
            extension = new GraphicColorExtension(stream, stream.getFilePointer());
        } else if (type == GIFExtensionBlock.PLAIN_TEXT_EXTENSION) {
            extension = new PlainTextExtension(stream, stream.getFilePointer());
        } else if (type == GIFExtensionBlock.COMMENT_EXTENSION) {
            extension = new CommentExtension(stream, stream.getFilePointer());
        } else if (type == GIFExtensionBlock.APPLICATION_EXTENSION) {
            extension = new ApplicationExtension(stream, stream.getFilePointer());
        } else {
            extension = null;
            // The sub-blocks are still consumed so the stream ends past this extension, though no
            // object is returned.
            skipData(stream);
        }
        return extension;
    }

    protected static void skipData(RandomAccessRO stream) throws IOException {
        while (true) {
            // Each sub-block begins with a length byte; a zero length (the terminator) or -1 at
            // end of stream ends the loop.
            int size = stream.read();
            if (size > 0) {
                byte[] buff = new byte[size];
                stream.readFully(buff);
            } else {
                break;
            }
            if (ImageDescriptor.controlFlag) {
                break;
            }
        }
    }
    private static String errorPrefix = "".intern();
}
