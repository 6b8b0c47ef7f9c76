/*
 * Holds one GIF image and the extension blocks before it, read from the source when constructed.
 * parse collects extensions until another byte appears, then reads the image descriptor, an
 * optional local color table, the minimum code size and the raw image data sub-blocks. Color
 * models are built from the page's color table on first request and cached. If the trailer follows
 * the extensions, the page has no image descriptor.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class GIFPage {

	static final int[] emptyInts = new int[0];

	RandomAccessRO source;
	long offset;

	int minCodeSize;

	ImageDescriptor imageDescriptor;
	Vector extensionBlocks = new Vector();
	Vector imageData = new Vector();

	ColorTable colorTable;

	ColorModel colorModel;

	/**
	 * Indexed by the value passed to getColorModel(int); it has four slots when
	 * useTransparentColor is true at construction, otherwise three.
	 */
	ColorModel[] colorModels;
	byte[][] pixelRows;

	private static String errorPrefix;

	public GIFPage(RandomAccessRO source, long offset, ColorTable globalColorTable) throws IOException {
		this.source = source;
		this.offset = offset;
		this.colorTable = globalColorTable;
		parse();
		// Must follow parse, because useTransparentColor looks at the extension blocks that parse
		// collected.
		colorModels = new ColorModel[useTransparentColor() ? 4 : 3];
	}

	ColorModel getColorModel() {
		if (colorModel == null) {
			colorModel = createColorModel();
		}
		return colorModel;
	}

	ColorModel getColorModel(int transparentColorIndex) {
		if (colorModels[transparentColorIndex] == null) {
			colorModels[transparentColorIndex] = createColorModel(transparentColorIndex);
		}
		return colorModels[transparentColorIndex];
	}

	private void parse() throws IOException {
		boolean first = true;
		source.seek(offset);
		long p;
		int c;
		while (true) {
			// Position of the byte about to be read, passed on so that each block parser can
			// reread from its start.
			p = source.getFilePointer();
			c = source.read();
			if (first) {
				first = false;
			}
			// '!' introduces an extension. When the factory returns null, the loop reads the next
			// byte from wherever the factory left the file pointer.
			if (c == '!') {
				GIFExtensionBlock block = GIFExtensionFactory.createExtension(source, p);
				if (block == null)
					continue;
				extensionBlocks.addElement(block);
			} else {
				break;
			}
		}
		if (c == GIFReader.IMAGE_SEPARATOR) {
			imageDescriptor = new ImageDescriptor(source, p);
			if (imageDescriptor.useLocalColorMap()) {
				// A local table replaces the global one for this page only; it starts right after
				// the descriptor.
				colorTable = new ColorTable(source, source.getFilePointer(), imageDescriptor.getColorMapSize());
			}
			// LZW minimum code size byte, which comes before the data sub-blocks.
			minCodeSize = source.read();
			readImageData(source);
			return;
		}
		// 0x3b, the trailer, ends the page without an image; any other byte throws an IOException
		// carrying its value.
		if (c != 0x3b)
			throw new IOException(errorPrefix + c);
	}

	public int getExtensionBlockCount() {
		return extensionBlocks.size();
	}

	/**
	 * Counts the blocks whose type matches.
	 */
	public int getExtensionBlockCount(int extensionType) {
		int n = 0;
		for (int i = 0, s = extensionBlocks.size(); i < s; i++) {
			GIFExtensionBlock block = (GIFExtensionBlock) extensionBlocks.elementAt(i);
			if (extensionType == block.getExtensionType())
				n++;
		}
		return n;
	}

	public GIFExtensionBlock getExtensionBlock(int index) {
		return (GIFExtensionBlock) extensionBlocks.elementAt(index);
	}

	/**
	 * Returns the index-th block of the given type, counting from zero in read order, or null when
	 * there are fewer.
	 */
	public GIFExtensionBlock getExtensionBlock(int extensionType, int index) {
		int count = 0;
		for (int i = 0, s = extensionBlocks.size(); i < s; i++) {
			GIFExtensionBlock block = (GIFExtensionBlock) extensionBlocks.elementAt(i);
			if (extensionType == block.getExtensionType()) {
				if (count++ == index)
					return block;
			}
		}
		return null;
	}


	/**
	 * Each sub-block is a length byte followed by that many bytes, stored undecoded. A zero length
	 * ends the data; a negative read, meaning end of input, throws EOFException.
	 */
	private void readImageData(RandomAccessRO source) throws IOException {
		do {
			int c = source.read();
			if (c == 0) {
				break;
			}
			if (c < 0) {
				throw new EOFException();
			}
			byte[] buf = new byte[c];
			source.readFully(buf);
			imageData.addElement(buf);
		} while (true);
	}

	/**
	 * Only the first graphic control extension is consulted.
	 */
	protected ColorModel createColorModel() {
		int count = getExtensionBlockCount(GIFExtensionBlock.GRAPHIC_CONTROL_EXTENSION);
		int nBits = imageDescriptor.getBitsPerPixel();

		byte[] r = colorTable.getChannel(0);
		byte[] g = colorTable.getChannel(1);
		byte[] b = colorTable.getChannel(2);


		if (count != 0) {
			GraphicColorExtension extension =
				(GraphicColorExtension) getExtensionBlock(GIFExtensionBlock.GRAPHIC_CONTROL_EXTENSION, 0);
			if (extension.useTransparentColor()) {
				byte[] alpha = new byte[r.length];
				for (int i = 0; i < alpha.length; i++) {
					alpha[i] = (byte) 0xff;
				}
				// The index is clamped to the table: with 16 entries, an index of 200 makes entry
				// 15 transparent.
				alpha[Math.min(extension.getTransparentColorIndex(), r.length - 1)] = 0;
				return new IndexColorModel(nBits, r.length, r, g, b, alpha);
			}
		}
		return new IndexColorModel(nBits, r.length, r, g, b);
	}

	/**
	 * Builds a gray model that uses the chosen color table channel for all three components.
	 */
	protected ColorModel createColorModel(int transparentColorIndex) {
		int nBits = imageDescriptor.getBitsPerPixel();

		byte[] gray = colorTable.getChannel(transparentColorIndex);
		return new IndexColorModel(nBits, gray.length, gray, gray, gray);
	}

	public boolean useTransparentColor() {
		int count = getExtensionBlockCount(GIFExtensionBlock.GRAPHIC_CONTROL_EXTENSION);
		if (count != 0) {
			GraphicColorExtension extension =
				(GraphicColorExtension) getExtensionBlock(GIFExtensionBlock.GRAPHIC_CONTROL_EXTENSION, 0);
			return extension.useTransparentColor();
		} else {
			return false;
		}
	}

	/**
	 * Starting rows of the GIF interlace passes, 0, 4, 2 and 1, followed by -1.
	 */
	static final int[] interlacePassStarts = new int[5];
	static {
		interlacePassStarts[1] = 4;
		interlacePassStarts[2] = 2;
		interlacePassStarts[3] = 1;
		interlacePassStarts[4] = -1;
	}
	static {
		errorPrefix = "".intern();
	}
}
