package com.cytania.reader.psd;

import com.cytania.reader.AbstractImageReader;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

/**
 * Reads Photoshop files: the layers, then the composite image last. Raw or
 * PackBits data; bitmap, grey, indexed, RGB, CMYK, multichannel, duotone and
 * Lab modes; 1, 8 and 16 bits.
 */
public class PSDReader extends AbstractImageReader {
	PSDFileHeader header;
	RandomAccessRO input;
	ColorModeData colorModeData;
	LayerMaskInfo layerMaskInfo;
	/** the compression word of the composite image data */
	long imageDataOffset;
	/** the ROI of each image, the composite last */
	Rectangle[] imageBounds;
	/** the ROI of each layer: the same array as imageBounds */
	Rectangle[] layerRois;
	/** [layer][position]: the compression word of each channel's data */
	long[][] channelOffsets;

	public PSDReader(File file) throws IOException {
		this(RandomAccessFactory.createRO(file));
	}

	public PSDReader(RandomAccessRO input) throws IOException {
		this.input = input;
		input.seek(0);
		header = new PSDFileHeader(input);
		colorModeData = new ColorModeData(input);
		new ImageResources(input);
		layerMaskInfo = new LayerMaskInfo(input);
		imageDataOffset = input.getFilePointer();
		LayerStructure structure = layerMaskInfo.layerInfo.layerStructure;
		channelOffsets = new long[structure.layers.length][];
		long offset = structure.endOffset;
		for (int i = 0; i < structure.layers.length; i++) {
			Layer.Channel[] channels = structure.layers[i].channels;
			channelOffsets[i] = new long[channels.length];
			for (int c = 0; c < channels.length; c++) {
				channelOffsets[i][c] = offset;
				offset += channels[c].length;
			}
		}
		imageBounds = new Rectangle[structure.layers.length + 1];
		layerRois = imageBounds;
	}

	public int getImageCount() {
		return imageBounds.length;
	}

	private boolean isComposite(int imageIndex) {
		return imageIndex == getImageCount() - 1;
	}

	private Layer getLayer(int imageIndex) {
		return layerMaskInfo.layerInfo.layerStructure.layers[imageIndex];
	}

	/**
	 * The compression of the composite; for a layer, whose channels each have
	 * their own, 1 (PackBits) when any channel is PackBits.
	 */
	private int getCompression(int imageIndex) throws IOException {
		long[] offsets = isComposite(imageIndex) ? new long[] { imageDataOffset } : channelOffsets[imageIndex];
		int compression = 0;
		for (int i = 0; i < offsets.length && compression != 1; i++) {
			input.seek(offsets[i]);
			compression = input.readUnsignedShort();
		}
		return compression;
	}

	public ImageProducer getProducer(int imageIndex) {
		return getProducer(imageIndex, -1);
	}

	/**
	 * The producer of one channel as grey, or of the image for channel -1.
	 * For a layer the channel is a position in its channel records.
	 */
	public ImageProducer getProducer(int imageIndex, int channel) {
		try {
			boolean rle = getCompression(imageIndex) == 1;
			if (isComposite(imageIndex)) {
				if (channel < 0) {
					return rle ? new RleChannelImageProducer(this, getListener(imageIndex))
							: new ChannelImageProducer(this, getListener(imageIndex));
				}
				return rle ? new RleChannelImageProducer(this, channel, getListener(imageIndex))
						: new ChannelImageProducer(this, channel, getListener(imageIndex));
			}
			if (channel < 0) {
				return rle ? new RleLayerImageProducer(this, imageIndex, getListener(imageIndex))
						: new LayerImageProducer(this, imageIndex, getListener(imageIndex));
			}
			return rle ? new RleLayerImageProducer(this, imageIndex, channel, getListener(imageIndex))
					: new LayerImageProducer(this, imageIndex, channel, getListener(imageIndex));
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public int getWidth(int imageIndex) {
		return isComposite(imageIndex) ? header.getWidth() : getLayer(imageIndex).right - getLayer(imageIndex).left;
	}

	public int getHeight(int imageIndex) {
		return isComposite(imageIndex) ? header.getHeight() : getLayer(imageIndex).bottom - getLayer(imageIndex).top;
	}

	/**
	 * Sets the ROI of an image; it applies to the producers made after.
	 */
	public void setROI(int imageIndex, Rectangle r) {
		imageBounds[imageIndex] = r;
	}

	public int getChannelCount(int imageIndex) {
		return isComposite(imageIndex) ? header.getChannels() : getLayer(imageIndex).channelCount;
	}
}
