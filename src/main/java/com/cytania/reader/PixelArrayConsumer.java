/*
 * Collects the pixels an ImageProducer delivers into one flat row-major array. Depending on the
 * mode, the pixels are kept raw (palette bytes or ints as delivered) or converted to RGB ints
 * through the color model. setDimensions must come before the first setPixels, because the arrays
 * are sized from it on first use. imageComplete marks the data ready, sends an event to the
 * manager's listeners and unlocks getArray.
 */
package com.cytania.reader;

import com.cytania.util.ActionManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.Hashtable;

/**
 * ImageConsumer that converts ImageProducer pixels into array.
 * 
 */
class PixelArrayConsumer implements ImageConsumer {
	byte[] bytePixels;

	int[] intPixels;

	int pixelCount;

	int width;

	int height;

	ColorModel colorModel;

	boolean rgbMode;

	boolean complete;

	int status;

	private final Object lock = new Object();

	ActionManager actionManager = new ActionManager(lock);

	/**
	 * Constructor.
	 * 
	 * @param rgbMode
	 *            if true the image will be converted to RGB.
	 */
	public PixelArrayConsumer(boolean rgbMode) {
		this.rgbMode = rgbMode;
	}

	public PixelArrayConsumer(boolean rgbMode, ActionListener listener) {
		this.rgbMode = rgbMode;
		actionManager.addActionListener(listener);
	}

	public void setDimensions(int w, int h) {
		// The arrays are allocated later from this count, so changing the dimensions after pixels
		// arrive does not resize them.
		pixelCount = w * h;
		width = w;
		height = h;
	}

	public void setColorModel(ColorModel model) {
		this.colorModel = model;
	}

	public void setProperties(Hashtable props) {
	}

	public void setHints(int hints) {
	}

	public void imageComplete(int status) {
		complete = true;
		this.status = status;
		// The event ID is the producer's status code, which ProgressNotifier compares with
		// IMAGE_COMPLETE.
		actionManager.sendAction(lock, new ActionEvent(this, status, strings[0]));
		actionManager.removeAll();
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize) {

		if (!rgbMode) {
			if (bytePixels == null) {
				bytePixels = new byte[pixelCount];
			}
			for (int r = 0; r < h; r++) {
				// idx walks the producer's buffer by scansize, while disp places the row in this
				// image: width 10, x 2 and y 3 put the first copied pixel at index 32.
				int idx = off + r * scansize;
				int disp = (y + r) * width + x;
				for (int c = 0; c < w; c++) {
					bytePixels[disp + c] = pixels[idx + c];
				}
			}
			if (!ImageProducerAdapter.controlFlag) {
				return;
			}
		}

		if (intPixels == null) {
			intPixels = new int[pixelCount];
		}
		for (int r = 0; r < h; r++) {
			int idx = off + r * scansize;
			int disp = (y + r) * width + x;
			for (int c = 0; c < w; c++) {
				// Conversion uses the model from setColorModel, not the model argument, and masks
				// the signed byte to an index from 0 to 255.
				intPixels[disp + c] = colorModel.getRGB(pixels[idx + c] & 0xff);
			}
		}
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize) {
		// The comparison is by identity, so in RGB mode only that exact default model object skips
		// conversion.
		if (!rgbMode || colorModel == ColorModel.getRGBdefault()) {
			if (intPixels == null) {
				intPixels = new int[pixelCount];
			}
			for (int r = 0; r < h; r++) {
				int idx = off + r * scansize;
				int disp = (y + r) * width + x;
				for (int c = 0; c < w; c++) {
					intPixels[disp + c] = pixels[idx + c];
				}
			}
			if (!ImageProducerAdapter.controlFlag) {
				return;
			}
		}
		if (intPixels == null) {
			intPixels = new int[pixelCount];
		}
		for (int r = 0; r < h; r++) {
			int idx = off + r * scansize;
			int disp = (y + r) * width + x;
			for (int c = 0; c < w; c++) {
				intPixels[disp + c] = colorModel.getRGB(pixels[idx + c]);
			}
		}
	}

	public ActionManager getManager() {
		return actionManager;
	}

	/**
	 * Returns pixels as an array. Depending on the rgb argument this may be <br>
	 * byte[] for indexed images or false or it will be int[] for true color
	 * images or true
	 */
	public Object getArray() {
		if (complete) {
			// Byte data takes precedence if any palette pixels were stored; the result is null if
			// no setPixels call ever arrived.
			return bytePixels != null ? bytePixels : intPixels;
		} else {
			throw new RuntimeException(strings[1]);
		}
	}

	/**
	 * Holds the event command text and the error message, built by decode when the class loads.
	 */
	private static String[] strings;

	static {
		strings = new String[] { decode(""), decode("") };
	}

	/**
	 * Reverses the character-wise XOR applied to the stored strings.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 11;
				break;
			case 1:
				key = 39;
				break;
			case 2:
				key = 67;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 77;
				break;
			}
			// The key cycles through five values by position, so equal input always gives equal
			// output.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
