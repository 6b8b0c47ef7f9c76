/*
 * Streams one layer of a layered image file to AWT image consumers, row by row. The constructors
 * take the layer's bounds, bit depth, colour mode and channel offsets from the shared reader. They
 * pick which of the layer's channels to read and allocate one byte buffer per channel plus an int
 * row for converted pixels. startProduction sets each consumer's size and the default RGB model,
 * then walks the rows of the whole layer or of its region. For each row, readRow reads the channel
 * bytes, a pixel converter merges them into packed pixels, and emitRow hands them on. These
 * buffers are instance fields reused for every row.
 */
package com.cytania.reader.psd;

import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;

class LayerImageProducer extends ImageProducerAdapter {
	/**
	 * Holds the converted pixels for one layer-wide row and is overwritten for each row.
	 */
	int[] rowBuffer;
	/**
	 * Holds one byte[] of bytesPerRow per channel read, in the same order as channelIndices, which
	 * is the order the converter receives them.
	 */
	Object[] rowBuffers;
	int channelCount;//number of Channels to read. 
	int[] channelIndices;// indices of the channels to read
	int bytesPerRow;
	int totalBytes;// number of bytes for each color channel
	PixelConverter pixelConverter;
	RandomAccessRO input;
	int layerIndex;
	long channelOffset;// offset for first color channel in file
	PSDReader reader;
	Layer layer;
	protected int width, height, depth, mode;
	int layerChannels;// number of channels in the layer
    /**
     * Optional rectangle from the reader that limits which rows and columns are emitted; null
     * means the whole layer is sent.
     */
    protected Rectangle roi;

	public LayerImageProducer(PSDReader reader, int layerIndex, ActionListener listener) {
		super();
		setListener(listener);
		this.layerIndex = layerIndex;
		this.reader = reader;
		// The layer record and its region are looked up by index, so layerIndex must be valid for
		// the reader's layer list and layerRois.
		layer = reader.layerMaskInfo.layerInfo.layerStructure.layers[layerIndex];
		layerChannels = layer.channelCount;
		roi = reader.layerRois[layerIndex];

		//the layer bounds give the size
		width = layer.right - layer.left;
		height = layer.bottom - layer.top;

		depth = reader.header.getDepth();
		mode = reader.header.getMode();

		input = reader.input;
		// This is the offset of the layer's first channel; readRow uses the per-channel offsets
		// from the reader instead.
		channelOffset = reader.channelOffsets[layerIndex][0];

		pixelConverter = PixelConverterFactory.createPixelConverter(mode, depth, reader.colorModeData.colors);
		// Modes 0, 1, 2 and 7 fall through to 8 and read only channel id 0, modes 3 and 9 read ids
		// 0 to 2, and mode 4 reads ids 0 to 3. Any other mode leaves channelCount at 0, so no
		// buffers are made and no channel is read.
		switch (mode) {
			case 0:
			case 1:
			case 2:
			case 7:

			case 8:
				channelCount = 1;
				// Ids are mapped to positions in the layer's channel list, so the stored order of
				// the channels does not matter.
				channelIndices = new int[]{channelIndexOf(0)};
				break;
			case 3:
			case 9:
				channelCount = 3;
				channelIndices = new int[]{channelIndexOf(0), channelIndexOf(1), channelIndexOf(2)};
				break;
			case 4:
				channelCount = 4;
				channelIndices = new int[]{channelIndexOf(0), channelIndexOf(1), channelIndexOf(2), channelIndexOf(3)};
				break;
		}

		rowBuffer = new int[width];
		rowBuffers = new Object[channelCount];
		// Rounds bits up to whole bytes: width 10 at depth 1 gives (10+7)/8 = 2 bytes, at depth 8
		// it gives 10 bytes, and at depth 16 it gives 20.
		bytesPerRow = (width * depth + 7) / 8;
		for (int i = 0; i < rowBuffers.length; i++) {
			rowBuffers[i] = new byte[bytesPerRow];
		}
		totalBytes = bytesPerRow * height;
	}

	/**
	 * Reads a single channel, chosen by its position in the layer's channel list rather than by
	 * id, and always converts it with the mode-1 converter at the file's depth.
	 */
	public LayerImageProducer(PSDReader reader, int layerIndex, int channelIndex, ActionListener listener) {
		super();
		setListener(listener);
		this.layerIndex = layerIndex;
		this.reader = reader;
		layer = reader.layerMaskInfo.layerInfo.layerStructure.layers[layerIndex];
		layerChannels = layer.channelCount;
		roi = reader.layerRois[layerIndex];

		//the layer bounds give the size
		width = layer.right - layer.left;
		height = layer.bottom - layer.top;

		depth = reader.header.getDepth();
		mode = reader.header.getMode();

		input = reader.input;
		channelOffset = reader.channelOffsets[layerIndex][0];

		pixelConverter = PixelConverterFactory.createPixelConverter(1, depth, reader.colorModeData.colors);
		channelCount = 1;
		channelIndices = new int[]{channelIndex};

		rowBuffer = new int[width];
		rowBuffers = new Object[channelCount];
		bytesPerRow = (width * depth + 7) / 8;
		for (int i = 0; i < rowBuffers.length; i++) {
			rowBuffers[i] = new byte[bytesPerRow];
		}
		totalBytes = bytesPerRow * height;
	}

	/**
	 * Searches layer.channels linearly and returns the position of the first entry with the given
	 * id. An absent id throws a RuntimeException whose text joins messages3[1], the id and
	 * messages3[0].
	 */
	int channelIndexOf(int channelId) {
		for (int i = 0; i < layer.channels.length; i++) {
			if (layer.channels[i].id == channelId)
				return i;
		}
        throw new RuntimeException(new StringBuffer(messages3[1]).append(channelId).append(messages3[0]).toString());
	}

	protected void readRow(int[] rowOut, int rowIndex) throws IOException {
		for (int i = 0; i < rowBuffers.length; i++) {
			// The +2 skips the channel's 2-byte compression field, and rows follow at bytesPerRow
			// each: row 3 with 20-byte rows is read at channel offset + 2 + 60. The long cast
			// keeps the product from overflowing int.
			long off = reader.channelOffsets[layerIndex][channelIndices[i]] + 2 + (long) rowIndex * bytesPerRow;
			input.seek(off);
			byte[] buff = (byte[]) rowBuffers[i];
			input.readFully(buff);
		}
		// Runs only after every channel buffer holds the same row, then writes rowOut.length
		// pixels starting at index 0.
		pixelConverter.convert(rowOut, 0, rowBuffers, rowOut.length);
	}

	/**
	 * Sends one row to every consumer as a single scan line at the given output row. With a
	 * region, the line starts at roi.x within pixels and is roi.width wide; without one, it starts
	 * at 0 and is the full width. If a consumer throws an out-of-range index, the error is printed
	 * and the next consumer still gets the row.
	 */
	private void emitRow(int[] pixels, int row) {
		int n = consumers.size();
		for (int i = 0; i < n; i++) {
			ImageConsumer ic = (ImageConsumer) consumers.elementAt(i);
			try {
				for (int j = 0; j < 1; j++) {
					ic.setPixels(0, row + j, roi == null ? width : roi.width, 1,
							ColorModel.getRGBdefault(),
                            pixels, j * width + (roi == null ? 0 : roi.x), width);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers the consumer, then sets size and colour model on all registered consumers before
	 * any pixels are sent. Each row is read at its layer row but emitted at y - yStart, so the
	 * first region row becomes consumer row 0.
	 */
	public void startProduction(ImageConsumer ic) {
		addConsumer(ic);

		for (int i = 0, n = consumers.size(); i < n; i++) {
			ImageConsumer ico = (ImageConsumer) (consumers.elementAt(i));
            if(roi == null){
                ico.setDimensions(width, height);
            } else {
                ico.setDimensions(roi.width, roi.height);
            }
            ico.setColorModel(ColorModel.getRGBdefault());
		}

        // With roi.y 5 and roi.height 10, layer rows 5 to 14 are sent as rows 0 to 9.
        int yStart = roi == null ? 0 : roi.y;
        int yLimit = roi == null ? height : roi.y + roi.height;

		for (int y = yStart; y < yLimit; y++) {
			try {
				readRow(rowBuffer, y);
				emitRow(rowBuffer, y - yStart);
			} catch (IOException e) {
				e.printStackTrace();
				for (int i = 0, n = consumers.size(); i < n; i++) {
					ImageConsumer ico = (ImageConsumer) (consumers.elementAt(i));
					ico.imageComplete(ImageConsumer.STATICIMAGEDONE);
				}
				return;
			}
		}

		for (int i = 0, n = consumers.size(); i < n; i++) {
			ImageConsumer ico = (ImageConsumer) (consumers.elementAt(i));
			ico.imageComplete(ImageConsumer.STATICIMAGEDONE);
		}
	}

    /**
     * Holds the two message parts that channelIndexOf uses; the static block below fills it.
     */
    private static String[] messages3;


    // the messages are stored XOR-masked
    static {
        // Each message is unmasked character by character with a key that repeats every five
        // characters, then interned.
        String[] t = new String[2];
        String t1 = "";
        char[] t2 = t1.toCharArray();
        for (int i6 = 0; i6 < t2.length; i6++) {
            int key;
            switch (i6 % 5) {
                case 0: key = 37; break;
                case 1: key = 54; break;
                case 2: key = 96; break;
                case 3: key = 100; break;
                default: key = 74; break;
            }
            t2[i6] = (char) (t2[i6] ^ key);
        }
        t1 = new String(t2).intern();
        t[0] = t1;

        t1 = "";
        t2 = t1.toCharArray();
        for (int i6 = 0; i6 < t2.length; i6++) {
            int key;
            switch (i6 % 5) {
                case 0: key = 37; break;
                case 1: key = 54; break;
                case 2: key = 96; break;
                case 3: key = 100; break;
                default: key = 74; break;
            }
            t2[i6] = (char) (t2[i6] ^ key);
        }
        t1 = new String(t2).intern();
        t[1] = t1;
        messages3 = t;
    }
}
