/*
 * Reads only the leading sections of a layered image file: the header, the colour mode data and
 * the image resource blocks, leaving layer and pixel data unread. Both constructors run parse
 * once. The File form opens its own stream and closes it in a finally block, while the stream form
 * leaves closing to the caller. The parsed header answers the size and depth queries, and the
 * collected resources feed the thumbnail methods.
 */
package com.cytania.reader.psd;

import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.io.IOutils;
import com.cytania.util.ImageData;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * This class parses Adobe&tm; Photoshop(tm) files
 * and provides access to image resources
 */
public class PsdMetadataReader
{
	public PsdMetadataReader(File file) throws IOException
	{
		this.file = file;
		RandomAccessRO ra = RandomAccessFactory.createRO(file);
		try {
			parse(ra);
		} finally {
			IOutils.closeStream(ra);
		}
	}

	public PsdMetadataReader(RandomAccessRO ra) throws IOException
	{
		parse(ra);
	}

	/**
	 * The sections are read in file order because each one follows the previous: the header, a
	 * 4-byte length with the colour mode bytes, then a 4-byte resource section length with its
	 * blocks. A header that fails the check is rejected with an IOException.
	 */
	private void parse(RandomAccessRO ra) throws IOException
	{
        header = new PSDFileHeader(ra);
        if (!header.isPSD())
        {
            throw new IOException(errorMessage);
        }
		// reading color mode data
		int len = ra.readInt();
		// The length must be non-negative and fit in the bytes left, so 768 with only 500 bytes
		// remaining is rejected.
		if (len < 0 || len > ra.length() - ra.getFilePointer())
		{
			throw new IOException("Invalid color mode data length: " + len);
		}
		rawData = new byte[len];
        // Reads the data byte by byte, and the mask with the cast back to byte keeps each value as
        // read.
        for (int i = 0; i < len; i++)
            rawData[i] = (byte)(ra.read()&0xff);

		// reading image resource blocks
		int irbSectionLen = ra.readInt();//Image Resource Blocks section length

		// Errors in the resource blocks are only printed. imageResources is then not reassigned,
		// and the object is still built.
		try
		{
			long irbStart = ra.getFilePointer();
			imageResources = PSDutils.readIRBs(ra, irbStart, irbSectionLen , imageResources);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public int getWidth()
	{
		return header.getWidth();
	}

	public int getHeight()
	{
		return header.getHeight();
	}

	public int getBPPs()
	{
		return header.getDepth();
	}

    public ImageProducer getThumbnailSource() throws IOException
    {
        return PSDutils.getThumbnailSource(imageResources, 0);
    }

    /**
     * Returns a thumbnail image for this file
     * @return ImageData
     * @throws java.io.IOException on I/O error
     */
    public ImageData getThumbnail() throws IOException
    {
        return PSDutils.getThumbnail(imageResources, 0);
    }

	public boolean hasThumbnail()
	{
		return PSDutils.hasThumbnail(imageResources);
	}

	/**
	 * Starts as an empty Vector, so the thumbnail methods always have a list even if resource
	 * parsing failed.
	 */
	Vector imageResources = new Vector();
	PSDFileHeader header;
	byte[] rawData;
	File file;
    /**
     * Message for a file whose header fails the check; the static block below sets it.
     */
    private static String errorMessage;

    // the message is stored XOR-masked
    static {
        // The message is unmasked with a key that repeats every five characters, then interned.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 19; break;
                case 1: key = 8; break;
                case 2: key = 53; break;
                case 3: key = 57; break;
                default: key = 5; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorMessage = new String(chars).intern();
    }
}
