package com.cytania.reader.bayer;

import com.cytania.reader.FilteredImageProducerAdapter;

import java.awt.event.ActionListener;
import java.awt.image.ColorModel;

/**
 * Turns rows of raw sensor values under an RGGB colour filter array into
 * ARGB rows: each missing colour is the mean of the neighbours of that colour
 * in a 3 x 3 window. A row is sent once the next one has arrived.
 */
public class BilinearBayerFilter extends FilteredImageProducerAdapter {
	private int bitsPerSample;
	private int[] previous, current;
	private int currentY;

	public BilinearBayerFilter(int bitsPerSample, ActionListener l) {
		super(l);
		this.bitsPerSample = bitsPerSample;
	}

	public void setColorModel(ColorModel model) {
		super.setColorModel(ColorModel.getRGBdefault());
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
		for (int r = 0; r < h; r++) {
			int[] row = new int[w];
			System.arraycopy(pixels, off + r * scansize, row, 0, w);
			if (current != null) {
				sendRow(previous, current, row, currentY);
			}
			previous = current;
			current = row;
			currentY = y + r;
		}
	}

	public void imageComplete(int status) {
		if (current != null) {
			sendRow(previous, current, null, currentY);
			previous = current = null;
		}
		super.imageComplete(status);
	}

	/** 0 red, 1 green, 2 blue */
	private static int color(int x, int y) {
		return (x & 1) + (y & 1);
	}

	private void sendRow(int[] above, int[] row, int[] below, int y) {
		int[][] window = { above, row, below };
		int[] out = new int[row.length];
		for (int x = 0; x < row.length; x++) {
			int[] rgb = new int[3];
			for (int c = 0; c < 3; c++) {
				int sum = 0, n = 0;
				for (int dy = -1; dy <= 1; dy++) {
					int[] line = window[dy + 1];
					for (int dx = -1; dx <= 1; dx++) {
						int xx = x + dx;
						if (line != null && xx >= 0 && xx < line.length && color(xx, y + dy) == c
								&& (color(x, y) != c || dx == 0 && dy == 0)) {
							sum += line[xx];
							n++;
						}
					}
				}
				rgb[c] = n == 0 ? 0 : scale(sum / n);
			}
			out[x] = 0xFF000000 | rgb[0] << 16 | rgb[1] << 8 | rgb[2];
		}
		super.setPixels(0, y, out.length, 1, ColorModel.getRGBdefault(), out, 0, out.length);
	}

	/**
	 * A raw value to 0..255, by the square root as the raw producer's grey map.
	 */
	private int scale(int v) {
		return Math.min(255, (int) Math.sqrt((double) v * (1 << (16 - bitsPerSample))));
	}
}
