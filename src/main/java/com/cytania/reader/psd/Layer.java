package com.cytania.reader.psd;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * One layer record of the layer structure: bounds, channels, blending; the
 * extra data (mask, blending ranges, name) is skipped.
 */
public class Layer {
	public static boolean DEBUG;

	/**
	 * A channel of the layer: 0, 1, ... colour, -1 transparency, -2 mask.
	 */
	static class Channel {
		int id;
		long length;
	}

	int top, left, bottom, right;
	int channelCount;
	Channel[] channels;

	public Layer(RandomAccessRO in) throws IOException {
		top = in.readInt();
		left = in.readInt();
		bottom = in.readInt();
		right = in.readInt();
		channelCount = in.readUnsignedShort();
		channels = new Channel[channelCount];
		for (int i = 0; i < channelCount; i++) {
			channels[i] = new Channel();
			channels[i].id = in.readShort();
			channels[i].length = in.readInt() & 0xFFFFFFFFL;
		}
		in.readInt(); // "8BIM"
		in.readInt(); // blend mode
		in.readInt(); // opacity, clipping, flags, filler
		long extra = in.readInt() & 0xFFFFFFFFL;
		in.seek(in.getFilePointer() + extra);
	}
}
