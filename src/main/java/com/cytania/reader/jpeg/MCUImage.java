/*
 * Keeps a JPEG frame's coefficients as one MCUChannel per component, plus a grid of per-MCU block
 * arrays, and passes every edit on to the channels. The constructor builds the channels from the
 * frame header, sizes the grid from its MCU counts and sets the roi to the whole grid. setMcu
 * hands each MCU's blocks to the channels in channel order, and getMcu collects them back in the
 * same order. Turns and transposes also reshape the grid and the roi, while subclasses say which
 * channels hold colour.
 */
package com.cytania.reader.jpeg;

import java.awt.Rectangle;

public abstract class MCUImage {
	JpegFrameHeader header;
	MCUChannel[] channels;
	Rectangle roi = new Rectangle();

	CoefficientBlocks[][] mcus;

	/**
	 * Order matters here: setRoi needs both the channels and the grid, so it runs last.
	 */
	protected MCUImage(JpegFrameHeader header) {
		this.header = header;
		createChannels();
		// The grid's first index runs over mcuCountX and its second over mcuCountY, which
		// setRoi(null) and turned rely on.
		this.mcus = new CoefficientBlocks[header.mcuCountX][header.mcuCountY];
		setRoi(null);
	}

	protected void createChannels() {
		channels = new MCUChannel[header.componentCount];
		for (int i = 0; i < channels.length; i++) {
			// Each channel gets the MCU grid size and its own component's Hi and Vi from the
			// header.
			channels[i] = new MCUChannel(header.mcuCountX, header.mcuCountY, header.css[i].Hi,
					header.css[i].Vi);
		}
	}

	public abstract String getChannelName(int i);

	public Rectangle getRoi() {
		return roi;
	}

	public void setRoi(Rectangle roi) {
		if (roi == null) {
			// A null roi means the whole grid; for example, a 40 by 30 MCU grid gives (0, 0, 40,
			// 30).
			setRoi(0, 0, mcus.length, mcus[0].length);
		} else {
			setRoi(roi.x, roi.y, roi.width, roi.height);
		}
	}

	public void setRoi(int x, int y, int w, int h) {
		roi.x = x;
		roi.y = y;
		roi.width = w;
		roi.height = h;

		for (int i = 0; i < channels.length; i++) {
			channels[i].setRoi(x, y, w, h);
		}
	}

	public short[][][] getMcu(int row, int column) {
		// setMcu must have stored this cell first. Each channel writes its blocks into this same
		// array, starting at z and returning the index after its own, so the channels fill
		// consecutive runs.
		short[][][] blocks = mcus[row][column].blocks;
		int z = 0;
		for (int i = 0; i < channels.length; i++) {
			z = channels[i].getMcu(row, column, blocks, z);
		}
		return blocks;
	}

	public void setMcu(int row, int column, short[][][] block) {
		// Stores the caller's array itself, then each channel takes its share of blocks starting
		// at index z, in channel order.
		mcus[row][column] = new CoefficientBlocks();
		mcus[row][column].blocks = block;
		int z = 0;
		for (int i = 0; i < channels.length; i++) {
			z = channels[i].setMcu(row, column, block, z);
		}
	}

	public void add(int value) {
		for (int i = 0; i < channels.length; i++) {
			channels[i].add(value);
		}
	}

	public void multiply(double value) {
		for (int i = 0; i < channels.length; i++) {
			channels[i].multiply(value);
		}
	}

	public void multiply(int[] channelIndices, double value) {
		for (int i = 0; i < channelIndices.length; i++) {
			channels[channelIndices[i]].multiply(value);
		}
	}

	public void multiplyColor(double value) {
		int[] indices = getColorIndices();
		for (int i = 0; i < indices.length; i++) {
			channels[indices[i]].multiply(value);
		}
	}

	public void setToBlack() {
		for (int i = 0; i < channels.length; i++) {
			channels[i].setToBlack();
		}
	}

	public void setToBlack(int[] channelIndices) {
		for (int i = 0; i < channelIndices.length; i++) {
			channels[channelIndices[i]].setToBlack();
		}
	}

	public void setToBlackColor() {
		int[] indices = getColorIndices();
		for (int i = 0; i < indices.length; i++) {
			channels[indices[i]].setToBlack();
		}
	}

	public void invert() {
		for (int i = 0; i < channels.length; i++) {
			channels[i].invert();
		}
	}

	public void invert(int[] channelIndices) {
		for (int i = 0; i < channelIndices.length; i++) {
			channels[channelIndices[i]].invert();
		}
	}

	public void invertColor() {
		int[] indices = getColorIndices();
		for (int i = 0; i < indices.length; i++) {
			channels[indices[i]].invert();
		}
	}

	public void horizontaMirror() {
		for (int i = 0; i < channels.length; i++) {
			channels[i].horizontaMirror();
		}
	}

	public void verticalMirror() {
		for (int i = 0; i < channels.length; i++) {
			channels[i].verticalMirror();
		}
	}

	public void rotate90() {
		for (int i = 0; i < channels.length; i++) {
			channels[i].rotate90();
		}
		// A quarter turn swaps width and height, so the grid and roi follow; rotate180 and the
		// straight mirrors keep both unchanged.
		turned();
	}

	public void rotate180() {
		for (int i = 0; i < channels.length; i++) {
			channels[i].rotate180();
		}
	}

	public void rotate270() {
		for (int i = 0; i < channels.length; i++) {
			channels[i].rotate270();
		}
		turned();
	}

	public void diagonalMirrorTLBR() {
		for (int i = 0; i < channels.length; i++) {
			channels[i].diagonalMirrorTLBR();
		}
		turned();
	}

	public void diagonalMirrorTRBL() {
		for (int i = 0; i < channels.length; i++) {
			channels[i].diagonalMirrorTRBL();
		}
		turned();
	}

	public void diagonalMirrorTLBR2() {
		for (int i = 0; i < channels.length; i++) {
			channels[i].diagonalMirrorTLBR2();
		}
		turned();
	}

	/**
	 * After a turn or transpose the roi takes its swapped size, as the channels'
	 * do; where it was the whole image, the grid of MCUs swaps its rows and columns.
	 */
	private void turned() {
		// Only the first channel's width is checked, and the grid is transposed when that width
		// differs from the grid's first dimension.
		if (channels[0].width != mcus.length) {
			CoefficientBlocks[][] t = new CoefficientBlocks[mcus[0].length][mcus.length];
			for (int x = 0; x < mcus.length; x++) {
				for (int y = 0; y < t.length; y++) {
					t[y][x] = mcus[x][y];
				}
			}
			mcus = t;
		}
		int w = roi.width;
		roi.width = roi.height;
		roi.height = w;
	}

	/**
	 * Applies the channel copy with offset (ox,oy) and factor val to every channel.
	 */
	public void copy(int ox, int oy, double val) {
		for (int i = 0; i < channels.length; i++) {
			channels[i].copy(ox, oy, val);
		}
	}

	public abstract int[] getColorIndices();

	public void add(int[] channelIndices, int value) {
		for (int i = 0; i < channelIndices.length; i++) {
			channels[channelIndices[i]].add(value);
		}
	}

	public void addColor(int value) {
		int[] indices = getColorIndices();
		for (int i = 0; i < indices.length; i++) {
			channels[indices[i]].add(value);
		}
	}

	public void copyColor(int ox, int oy, double val) {
		int[] indices = getColorIndices();
		for (int i = 0; i < indices.length; i++) {
			channels[indices[i]].copy(ox, oy, val);
		}
	}

	/**
	 * Applies the channel copy with offset (ox,oy) and factor val to the given channels.
	 */
	public void copy(int[] indices, int ox, int oy, double val) {
		for (int i = 0; i < indices.length; i++) {
			channels[indices[i]].copy(ox, oy, val);
		}
	}

	public void swapChannels(int c1, int c2) {
		// Only the channel references move; later getMcu and setMcu calls walk the channels in the
		// new order.
		MCUChannel t = channels[c1];
		channels[c1] = channels[c2];
		channels[c2] = t;
	}

	public static MCUImage createMCUImage(JpegFrameHeader header) {
		// One component maps to grayscale, three to YCbCr and four to CMYK; any other count throws
		// a RuntimeException ending with that count.
		switch (header.componentCount) {
		case 1:
			return new GrayscaleImage(header);
		case 3:
			return new MCUImageYCbCr(header);
		case 4:
			return new CMYKImage(header);
		default:
			throw new RuntimeException(errorPrefix
					+ header.componentCount);
		}
	}

	private final static String errorPrefix = "".intern();
}
