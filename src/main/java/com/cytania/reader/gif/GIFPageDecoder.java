/*
 * Runs a variable-width LZW decoder over the page's data sub-blocks into one flat index array. It
 * then copies each decoded row into its display position and stores the rows in page.pixelRows.
 */
package com.cytania.reader.gif;

/**
 * Decodes the LZW data of a GIF page into its rows of colour indices, in
 * display order. Data that ends early leaves the rest of the rows 0.
 */
class GIFPageDecoder {
	private GIFPage page;

	GIFPageDecoder(GIFPage page) {
		this.page = page;
	}

	void decode() {
		int width = page.imageDescriptor.width;
		int height = page.imageDescriptor.height;
		byte[] pixels = new byte[width * height];
		int minCodeSize = page.minCodeSize;
		// With minCodeSize 8, clear is 256 and end is 257. The first free table code is 258 and
		// codes start 9 bits wide.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		int old = -1;
		int first = 0;
		int out = 0;
		int bits = 0, bitCount = 0;
		int block = 0, pos = 0;
		byte[] data = null;
		while (out < pixels.length) {
			while (bitCount < codeSize) {
				while (data == null || pos >= data.length) {
					if (block >= page.imageData.size()) {
						data = null;
						break;
					}
					data = (byte[]) page.imageData.elementAt(block++);
					pos = 0;
				}
				if (data == null) {
					break;
				}
				// Codes are packed low bit first across sub-block boundaries. When the data runs
				// out, the check below ends decoding and the remaining pixels stay 0.
				bits |= (data[pos++] & 0xFF) << bitCount;
				bitCount += 8;
			}
			if (bitCount < codeSize) {
				break;
			}
			int code = bits & ((1 << codeSize) - 1);
			bits >>>= codeSize;
			bitCount -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			// Right after a clear, or at the start, the code must be a literal; any other code
			// ends decoding.
			if (old == -1) {
				if (code >= clear) {
					break;
				}
				pixels[out++] = suffix[code];
				old = first = code;
				continue;
			}
			int in = code;
			int top = 0;
			if (code >= next) {
				// the code being defined: the previous string and its first byte
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			while (top > 0 && out < pixels.length) {
				pixels[out++] = stack[--top];
			}
			// The table holds at most 4096 codes; once it is full no entries are added and the
			// width stays at 12 bits. The width grows when next reaches 1 << codeSize, for example
			// from 9 to 10 bits at 512.
			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				if (next == 1 << codeSize && codeSize < 12) {
					codeSize++;
				}
			}
			old = in;
		}
		byte[][] rows = new byte[height][];
		// the passes' first rows are GIFPage.interlacePassStarts, ended by -1
		boolean interlaced = page.imageDescriptor.isInterlaced();
		int[] starts = interlaced ? GIFPage.interlacePassStarts : new int[] { 0, -1 };
		int[] steps = interlaced ? new int[] { 8, 8, 4, 2 } : new int[] { 1 };
		int r = 0;
		// r counts rows in stream order while y steps through each pass, so stream row r lands at
		// its pass's y.
		for (int pass = 0; starts[pass] >= 0; pass++) {
			for (int y = starts[pass]; y < height; y += steps[pass]) {
				rows[y] = new byte[width];
				System.arraycopy(pixels, r++ * width, rows[y], 0, width);
			}
		}
		page.pixelRows = rows;
	}
}
