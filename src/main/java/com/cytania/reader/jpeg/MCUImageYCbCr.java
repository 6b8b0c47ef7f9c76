/*
 * Names the three components of a YCbCr frame and adds shortcuts that edit the channel at index 0
 * or the colour channels at indices 1 and 2.
 */
package com.cytania.reader.jpeg;

public class MCUImageYCbCr extends MCUImage {

	public MCUImageYCbCr(JpegFrameHeader header) {
		super(header);
	}

	public int[] getColorIndices() {
		// Index 0 is left out, so the base class's colour methods touch only channels 1 and 2.
		return new int[] { 1, 2 };
	}

	public String getChannelName(int channel) {
		return channelNames[channel];
	}

	public void copyCb(int ox, int oy, double val) {
		channels[1].copy(ox, oy, val);
	}

	public void copyCr(int ox, int oy, double val) {
		channels[2].copy(ox, oy, val);
	}

	public void addY(int value) {
		channels[0].add(value);
	}

	public void addCb(int value) {
		channels[1].add(value);
	}

	public void addCr(int value) {
		channels[2].add(value);
	}

	public void multiplyY(double value) {
		channels[0].multiply(value);
	}

	public void multiplyColor(double value) {
		channels[1].multiply(value);
		channels[2].multiply(value);
	}

	public void multiplyCb(double value) {
		channels[1].multiply(value);
	}

	public void multiplyCr(double value) {
		channels[2].multiply(value);
	}

	public void invertY() {
		channels[0].invert();
	}

	public void invertCb() {
		channels[1].invert();
	}

	public void invertCr() {
		channels[2].invert();
	}

	public void swapColor() {
		// Swaps only the two colour channel references, so later MCU reads and writes walk them in
		// the swapped order.
		MCUChannel t = channels[1];
		channels[1] = channels[2];
		channels[2] = t;
	}
	
	public void removeColor() {
		channels[1].setToBlack();
		channels[2].setToBlack();
	}

	final static String[] channelNames = new String[]{"", "".intern(), "".intern()};
}
