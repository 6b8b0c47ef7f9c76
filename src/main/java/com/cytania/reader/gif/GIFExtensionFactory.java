package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class GIFExtensionFactory {

    public static GIFExtensionBlock createExtension(RandomAccessRO stream, long filePointer) throws IOException {
        stream.seek(filePointer);
        int x = 33;
        int b = stream.read() & 0xff;
        if (b != x) {
            throw new IOException(errorPrefix + b);
        }
        int type = stream.read() & 0xff;
        GIFExtensionBlock extension;
        if (type == 0xf9) {
            extension = new GraphicColorExtension(stream, stream.getFilePointer());
        } else if (type == 0x01) {
            extension = new PlainTextExtension(stream, stream.getFilePointer());
        } else if (type == 0xfe) {
            extension = new CommentExtension(stream, stream.getFilePointer());
        } else if (type == 0xff) {
            extension = new ApplicationExtension(stream, stream.getFilePointer());
        } else {
            extension = null;
            skipData(stream);
        }
        return extension;
    }

    protected static void skipData(RandomAccessRO stream) throws IOException {
        while (true) {
            int readed = stream.read();
            if (readed > 0) {
                byte[] buff = new byte[readed];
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
