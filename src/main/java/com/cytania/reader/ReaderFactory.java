package com.cytania.reader;

import com.cytania.reader.jng.JngImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.png.PngReader;
import com.cytania.reader.ppm.PPMReader;
import com.cytania.uio.RandomAccessFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an image file with the reader for its format, found from its first
 * bytes.
 */
public class ReaderFactory {

    /**
     * Returns the reader for the file at path.
     *
     * @throws IOException if the file can't be read or its format is unknown
     */
    public static ImageReader createReader(String path) throws IOException {
        File file = new File(path);
        byte[] head = new byte[16];
        InputStream in = new FileInputStream(file);
        try {
            in.read(head);
        } finally {
            in.close();
        }
        if (JpegReader.canRead(head)) {
            return new JpegReader(RandomAccessFactory.createRO(file, 0x4D4D));
        }
        if (JngImageReader.canRead(head)) {
            return new JngImageReader(RandomAccessFactory.createRO(file));
        }
        if (PngReader.canRead(head)) {
            return new PngReader(RandomAccessFactory.createRO(file));
        }
        if (PPMReader.canRead(head)) {
            return new PPMReader(path);
        }
        throw new IOException("unknown image format: " + path);
    }
}
