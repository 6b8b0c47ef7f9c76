/*
 * Picks a reader by testing the first 16 bytes of a file against each format's signature in a
 * fixed order, then opens the file again through that reader. The first test that matches wins,
 * and a file that matches none ends in an IOException.
 */
package com.cytania.reader;

import com.cytania.reader.bmp.BmpReader;
import com.cytania.reader.crw.CR2Reader;
import com.cytania.reader.crw.CRWReader;
import com.cytania.reader.gif.GIFReader;
import com.cytania.reader.jng.JngImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.png.PngReader;
import com.cytania.reader.mrw.MRWReader;
import com.cytania.reader.ppm.PPMReader;
import com.cytania.reader.psd.PSDReader;
import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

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
        // Sixteen bytes cover the furthest byte tested below, head[9] for CR2; bytes that read
        // leaves unfilled stay 0, so a short file fails the signature tests instead of passing
        // them.
        byte[] head = new byte[16];
        InputStream in = new FileInputStream(file);
        try {
            in.read(head);
        } finally {
            in.close();
        }
        // CRW is tested on its own. CR2 must be tested before plain TIFF, because a CR2 file also
        // passes TiffReader.canRead and differs only by 'C', 'R' at bytes 8 and 9.
        if (CRWReader.canRead(head)) {
            return new CRWReader(file);
        }
        if (TiffReader.canRead(head) && head[8] == 'C' && head[9] == 'R') {
            // The whole CR2 file is loaded into memory, while the TIFF case reads through a
            // random-access view.
            return new CR2Reader(Files.readAllBytes(file.toPath()));
        }
        if (TiffReader.canRead(head)) {
            return new TiffReader(RandomAccessFactory.createRO(file));
        }
        if (MRWReader.canRead(head)) {
            return new MRWReader(path);
        }
        if (JpegReader.canRead(head)) {
            return new JpegReader(RandomAccessFactory.createRO(file, RandomAccessRO.BIG_ENDIAN));
        }
        if (JngImageReader.canRead(head)) {
            return new JngImageReader(RandomAccessFactory.createRO(file));
        }
        if (PngReader.canRead(head)) {
            return new PngReader(RandomAccessFactory.createRO(file));
        }
        if (GIFReader.canRead(head)) {
            return new GIFReader(file);
        }
        if (head[0] == 'B' && head[1] == 'M') {
            return new BmpReader(file);
        }
        if (head[0] == '8' && head[1] == 'B' && head[2] == 'P' && head[3] == 'S') {
            return new PSDReader(file);
        }
        if (PPMReader.canRead(head)) {
            return new PPMReader(path);
        }
        throw new IOException("unknown image format: " + path);
    }
}
