/*
 * Reads a JPEG APP1 segment that carries Exif data. Constructors only record a source and a start
 * offset. readMarker must run first: it checks the marker and identifier bytes, then builds the
 * ExifParser that the thumbnail and IFD accessors delegate to. The static isExif(File) does its
 * own check with a source it opens and closes itself. The name and error texts come from decode.
 */
package com.cytania.reader.jpeg;

import com.cytania.reader.exif.ExifParser;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.IOutils;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Class representing Jpeg APP1 marker.
 *
 */
public class ExifApp1 extends Marker {
    
	/**
	 * Stays null until readMarker fills it, so isApp1, getLength and isEXIF throw
	 * NullPointerException if called earlier.
	 */
	byte[] header;
    public static final String NAME = decode("");

    /**
     * Byte positions in header: 0-1 are the marker, 2-3 the big-endian segment length, and 4-8
     * "Exif" followed by a zero byte. Index 9 is read but never checked.
     */
    protected final static int MARKER_0 = 0;
    protected final static int APP1_0 = 1;
	protected final static int HEADER_LENGTH = 10;
	protected final static int LENGTH_0 = 2;
	protected final static int LENGTH_1 = 3;
	protected final static int IDENT_0 = 4;
	protected final static int IDENT_1 = 5;
	protected final static int IDENT_2 = 6;
	protected final static int IDENT_3 = 7;
	protected final static int IDENT_4 = 8;
    /**
     * This is 2 marker + 2 length + 6 identifier bytes. It is a mutable static, so changing it
     * moves the parser start for every instance.
     */
    public static long OFFSET = 10;

    public ExifApp1(File file) throws IOException {
        this(RandomAccessFactory.create(file));
    }

    public ExifApp1(byte[] array) throws IOException {
        this(RandomAccessFactory.create(array));
    }

    public ExifApp1(final RandomAccess ra) throws IOException {
        this(ra, ra.getFilePointer());
    }

    public ExifApp1(final RandomAccess ra, long offset) throws IOException {
        // The cast picks the RandomAccessRO overload, so this constructor does not call itself.
        this((RandomAccessRO) ra, offset);
    }

    public ExifApp1(final RandomAccessRO ro) throws IOException {
        this(ro, ro.getFilePointer());
    }

    public ExifApp1(final RandomAccessRO ro, long offset) throws IOException {
        super(ro, offset);
	}

	public void readMarker() throws IOException {
		// The caller's byte order is restored after the parser is built. The failure paths close
		// the source instead.
		int bo = ro.getByteOrder();
        ro.seek(this.offset);

        // check if we have jpeg APP1 marker and seek to proper offset
        int marker = ro.readShort() & 0xFFFF;
        long newOffset = offset;

        // If the offset points at SOI (0xFFD8), APP1 must follow it directly. With offset 0 on a
        // file starting FFD8 FFE1, newOffset becomes 2. If the offset is already at 0xFFE1,
        // reading starts there.
        switch(marker) {
            case 0xFFD8:
                newOffset += 2; // skip SOI in actual file
                break;
            case 0xFFE1:
                break;
            default:
                ro.close();
                throw new IOException(strings[0] + Integer.toHexString(marker));
        }
        // readShort moved the pointer two bytes, so this seek lets header include the marker bytes
        // again.
        ro.seek(newOffset);


        header = new byte[HEADER_LENGTH];
        ro.readFully(header);
        if(!isExif(header)) {
            ro.close();
            throw new IOException(strings[1]);
        }
        // The parser starts after the marker, length and identifier: with newOffset 2, at 12.
        parser = new ExifParser(ro, newOffset + OFFSET);
        ro.setByteOrder(bo);
	}

	public boolean isApp1() {
		return unsignedByteAt(header, MARKER_0) == 0xFF && unsignedByteAt(header, APP1_0) == 0xE1;
	}

	public int getLength() {
		// Big-endian: bytes 0x12 0x34 give 4660.
		return (unsignedByteAt(header, LENGTH_0) << 8)
				+ unsignedByteAt(header, LENGTH_1);
	}

	public boolean isEXIF() {
		return isExif(header);
	}

	public static boolean isExif(byte[] header) {
        // header needs at least nine bytes, or indexing throws ArrayIndexOutOfBoundsException.
        return (header[MARKER_0] & 0xFF) == 0xFF
				&& (header[APP1_0] & 0xFF) == 0xE1
				&& (header[IDENT_0] & 0xFF) == 'E'
				&& (header[IDENT_1] & 0xFF) == 'x'
				&& (header[IDENT_2] & 0xFF) == 'i'
				&& (header[IDENT_3] & 0xFF) == 'f'
				&& (header[IDENT_4] & 0xFF) == 0;
	}

    public static boolean isExif(File file) {
        boolean isExif = false;
        RandomAccessRO ro = null;
        try {
            // Only accepts a file whose first segment after SOI is APP1. Any IOException,
            // including a file too short for the twelve-byte read, is printed and gives false. The
            // source is always closed in finally.
            ro = RandomAccessFactory.createRO(file, RandomAccessRO.BIG_ENDIAN);
            int marker = ro.read() & 0xFF;
            if (marker == 0xFF) {
                marker = ro.read() & 0xFF;
                if(marker == 0xD8) {
                    byte[] header = new byte[HEADER_LENGTH + 2];
                    ro.readFully(header);
                    if ((header[MARKER_0] & 0xFF) == 0xFF
                            && (header[APP1_0] & 0xFF) == 0xE1) {
                        isExif = isExif(header);
                    }
                }
            }
        } catch (IOException e) {
			e.printStackTrace();
		} finally {
            IOutils.closeStream(ro);
		}
		return isExif;
	}

	private static int unsignedByteAt(byte[] b, int offset) {
		return b[offset] & 0xFF;
	}

	/**
	 * Set only by a successful readMarker, and each delegating method below needs it.
	 */
	ExifParser parser;

    public void debug() {
		parser.debug();
	}

	public boolean hasThumbnail() {
		return parser.hasThumbnail();
	}

	public ImageProducer getThumbnailSource() throws IOException {
		return parser.getThumbnailSource();
	}

	public byte[] extractThumbnail() throws IOException {
		return parser.extractThumbnail();
	}

	public Vector getIfds() {
		return parser.getIfds();
	}

	public ExifParser getExifParser() {
		return parser;
	}

	private static String[] strings;
	static {
		// readMarker uses entry 0 with the hex marker appended, and entry 1 when the identifier
		// check fails.
		strings = new String[]{
				decode(""),
				decode("")
		};
	}

    public String getName() {
        return NAME;
    }

	// unmasks an XOR-masked string literal
	private static String decode(String masked) {
		// Same scheme as EOIMarker's decode but with five different keys: index 6 (6 % 5 = 1) uses
		// 71.
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 71;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 83;
					break;
				default:
					key = 120;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
