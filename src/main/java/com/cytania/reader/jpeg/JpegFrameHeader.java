package com.cytania.reader.jpeg;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * SOFn marker: the frame's size, precision and components, with the values
 * the decoder derives from them.
 */
public class JpegFrameHeader extends Marker {

	/**
	 * One component of the frame.
	 */
	public static class ComponentSpec {
		public int Ci, Hi, Vi, Tqi;
	}

	public int precision, width, height, componentCount, channelCount;
	public ComponentSpec[] css;
	public int hMax, vMax;
	public int mcusPerRow, mcuCountX, mcuCountY;
	public int blocksPerMcu;
	/** padded row width: mcusPerRow * 8 * hMax */
	public int lineWidth;
	/** true when every component has Hi = Vi = 1 */
	public boolean sampling111;
	/** for each component, the index of its first block in an MCU */
	public int[] componentBlockOffsets;
	/** for each block of an MCU: its component, quantization and Huffman tables */
	public int[] componentIndices, quantTableSelectors, dcTableSelectors, acTableSelectors;

	public JpegFrameHeader(RandomAccessRO ro, long offset) throws IOException {
		super(ro, offset);
		precision = ro.readUnsignedByte();
		height = ro.readUnsignedShort();
		width = ro.readUnsignedShort();
		componentCount = ro.readUnsignedByte();
		channelCount = componentCount;
		css = new ComponentSpec[componentCount];
		for (int i = 0; i < componentCount; i++) {
			css[i] = new ComponentSpec();
			css[i].Ci = ro.readUnsignedByte();
			int hv = ro.readUnsignedByte();
			// a one-component frame is not interleaved: one block per MCU
			css[i].Hi = componentCount == 1 ? 1 : hv >> 4;
			css[i].Vi = componentCount == 1 ? 1 : hv & 15;
			css[i].Tqi = ro.readUnsignedByte();
			hMax = Math.max(hMax, css[i].Hi);
			vMax = Math.max(vMax, css[i].Vi);
		}
		mcusPerRow = (width + 8 * hMax - 1) / (8 * hMax);
		mcuCountX = mcusPerRow;
		mcuCountY = (height + 8 * vMax - 1) / (8 * vMax);
		lineWidth = mcusPerRow * 8 * hMax;
		componentBlockOffsets = new int[componentCount];
		sampling111 = true;
		for (int i = 0; i < componentCount; i++) {
			componentBlockOffsets[i] = blocksPerMcu;
			blocksPerMcu += css[i].Hi * css[i].Vi;
			sampling111 &= css[i].Hi == 1 && css[i].Vi == 1;
		}
		componentIndices = new int[blocksPerMcu];
		quantTableSelectors = new int[blocksPerMcu];
		dcTableSelectors = new int[blocksPerMcu];
		acTableSelectors = new int[blocksPerMcu];
		for (int i = 0; i < componentCount; i++) {
			for (int b = 0; b < css[i].Hi * css[i].Vi; b++) {
				componentIndices[componentBlockOffsets[i] + b] = i;
				quantTableSelectors[componentBlockOffsets[i] + b] = css[i].Tqi;
			}
		}
	}
}
