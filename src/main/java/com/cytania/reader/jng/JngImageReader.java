/*
 * The constructor does all the decoding. It scans the chunks, joins the JDAT payloads into one
 * JPEG stream and decodes that to ARGB ints, then merges alpha decoded from the IDAT chunks when
 * the alpha is PNG-compressed. The producers only cut the region set by setROI out of that array.
 */
package com.cytania.reader.jng;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.png.AbstractChunk;
import com.cytania.reader.png.PNGchunk;
import com.cytania.reader.png.PNGchunkFactory;
import com.cytania.uio.RandomAccessRO;
import com.cytania.util.HashBag;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a JNG image: the colour from its JPEG data (JDAT chunks), the alpha,
 * when it is PNG-compressed, from its IDAT chunks through JngReader.
 */
public class JngImageReader extends AbstractImageReader {
	private static final byte[] SIGNATURE = { (byte) 0x8B, 'J', 'N', 'G', 13, 10, 26, 10 };

	JHDRchunk header;
	int[] pixels;
	Rectangle roi;

	public JngImageReader(RandomAccessRO in) throws IOException {
		byte[] signature = new byte[8];
		in.seek(0);
		in.readFully(signature);
		if (!canRead(signature)) {
			throw new IOException("not a JNG file");
		}
		PNGchunkFactory factory = new PNGchunkFactory();
		HashBag list = new HashBag();
		ByteArrayOutputStream jdat = new ByteArrayOutputStream();
		// A chunk needs at least 12 bytes (length, type, CRC), so the scan ends when fewer bytes
		// remain, or at IEND.
		while (in.getFilePointer() + 12 <= in.length()) {
			PNGchunk chunk = factory.readChunk(in);
			if (chunk instanceof JHDRchunk) {
				header = (JHDRchunk) chunk;
			} else if (chunk.getType() == PNGchunk.JDAT) {
				// Reading the JDAT data moves the file pointer, so it is set back to the next
				// chunk before the scan goes on.
				long next = in.getFilePointer();
				jdat.write(((AbstractChunk) chunk).getData());
				in.seek(next);
			} else if (chunk.getType() == PNGchunk.IDAT) {
				list.put(Integer.valueOf(PNGchunk.IDAT), chunk);
			} else if (chunk.getType() == PNGchunk.IEND) {
				break;
			}
		}
		if (header == null) {
			throw new IOException("JNG file without JHDR");
		}
		pixels = (int[]) new JpegReader(jdat.toByteArray()).getAsArray(0, true);
		if (header.bitDepth != 0 && header.alphaCompression == 0) {
			int[] alpha = (int[]) new JngReader(list, header).getAsArray(0, true);
			for (int i = 0; i < pixels.length; i++) {
				// The low byte of each alpha pixel becomes the alpha, kept with the colour's low
				// 24 bits. For example, 0xFF808080 << 24 gives 0x80000000.
				pixels[i] = alpha[i] << 24 | pixels[i] & 0xFFFFFF;
			}
		}
	}

	public static boolean canRead(byte[] data) {
		// data must hold at least 8 bytes, or Arrays.equals throws.
		return Arrays.equals(data, 0, SIGNATURE.length, SIGNATURE, 0, SIGNATURE.length);
	}

	public int getImageCount() {
		return 1;
	}

	public ImageProducer getProducer(int imageIndex) {
		return getProducer(imageIndex, -1);
	}

	/**
	 * Returns a producer of one channel as grey (0 blue, 1 green, 2 red, 3
	 * alpha), or of the ARGB pixels for channel -1.
	 */
	public ImageProducer getProducer(int imageIndex, int channel) {
		// The region must lie inside the image, since pixels is indexed with it directly.
		Rectangle r = roi != null ? roi : new Rectangle(header.width, header.height);
		int[] out = new int[r.width * r.height];
		for (int y = 0; y < r.height; y++) {
			for (int x = 0; x < r.width; x++) {
				int p = pixels[(r.y + y) * header.width + r.x + x];
				// channel picks one byte. Channel 2 takes bits 16 to 23, so 0x80FF4020 yields
				// 0xFF, a white grey pixel. For channel -1, c is unused and p is copied unchanged.
				int c = p >> (channel * 8) & 0xFF;
				out[y * r.width + x] = channel < 0 ? p : 0xFF000000 | c << 16 | c << 8 | c;
			}
		}
		return new MemoryImageSource(r.width, r.height, ColorModel.getRGBdefault(), out, 0, r.width);
	}

	public int getWidth(int imageIndex) {
		return header.width;
	}

	public int getHeight(int imageIndex) {
		return header.height;
	}

	public void setROI(int imageIndex, Rectangle r) {
		roi = r;
	}

	public int getChannelCount(int imageIndex) {
		// Colour types 8 and 12 are grey and the others are colour; types 12 and up add alpha. So
		// type 10 gives 3, 12 gives 2 and 14 gives 4.
		int channels = header.colorType == 8 || header.colorType == 12 ? 1 : 3;
		return header.colorType >= 12 ? channels + 1 : channels;
	}
}
