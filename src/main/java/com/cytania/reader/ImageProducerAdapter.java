/*
 * Relays ImageConsumer-style callbacks from an image source to the registered consumers, and can
 * also crop rows to a region, cache rows, scale them through resamplers, build per-channel
 * histograms and report progress to an ActionListener. A source calls setColorModel,
 * setDimensions, setHints and setProperties, then setPixels, then imageComplete. Before loading
 * finishes, and while caching is on, those calls store the model, size, hints, properties and
 * copied rows. imageComplete marks the data loaded, so requestTopDownLeftRightResend can replay
 * the stored data later. Scaling runs either chunk by chunk as rows arrive
 * (OPTIMIZE_SCALING_MEMORY) or over all cached rows at completion (OPTIMIZE_FOR_MULTIPLE_SCALING).
 */
package com.cytania.reader;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses supply the actual production through startProduction and may force row caching by
 * overriding isCacheData.
 */
public abstract class ImageProducerAdapter implements ImageProducer {

    /**
     * Flags promising in-order, whole-scanline, single-pass, single-frame delivery.
     */
    protected static final int DEFAULT_HINTS = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
            | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME;
    /**
     * Duplicates are refused by addConsumer, and imageComplete empties the list, so each delivery
     * reaches a consumer once.
     */
    protected Vector consumers = new Vector();
    /**
     * Multiplied by 8 to give the bit shift in extractChannel, so 0 selects the lowest byte (blue
     * in default RGB) and 2 selects red.
     */
    protected int channelToRead = -1;
    /**
     * Counts per red, green and blue value, 3 by 256, rebuilt by computeHistogram at completion
     * when createHistogram is set.
     */
    int[][] histogram;
    boolean createHistogram;
    /**
     * Only the vertical range is applied: rows outside roi.y to roi.y+height are dropped and the
     * rest are shifted up by roi.y, while x and width pass through unchanged.
     */
    protected Rectangle roi;
    private ActionListener listener;

    public Rectangle getRoi() {
        return new Rectangle(roi);
    }

    public boolean isCreateHistogramm() {
        return createHistogram;
    }

    public void setCreateHistogramm(boolean createHistogramm) {
        this.createHistogram = createHistogramm;
    }

    /**
     * Returns the field itself, so callers share the array with this object.
     */
    public int[] getMin() {
        return minimums;
    }

    public int[] getMax() {
        return maximums;
    }

    public int[][] getHistogramm() {
        return histogram;
    }
    private int width;
    private int height;
    int hints;
    private int lastProgress;
    private ColorModel colorModel;
    Hashtable properties;
    /**
     * Set by imageComplete when caching is on; after that the callbacks stop overwriting the
     * stored state.
     */
    private boolean loaded;
    // this vector can contain int or byte arrays
    Vector cachedRows = new Vector();

    /**
     * Used as factors only while scaleFixed is true; otherwise the target size lives in
     * scaledWidth and scaledHeight.
     */
    float scaleX;
    float scaleY;
    int scaledWidth;
    int scaledHeight;
    boolean scaling;
    /**
     * Set when a factor arrives before loading, so setDimensions derives the target size once the
     * source size is known.
     */
    boolean scaleFixed;
    /**
     * Next output row written in memory-optimized scaling; it advances by one per resampled chunk.
     */
    int rowOffset;
    int optimizeScalingFor;
    public static final int OPTIMIZE_SCALING_MEMORY = 1;
    public static final int OPTIMIZE_FOR_MULTIPLE_SCALING = 0;

    // row count passed to resampler
    int chunkCount;
    ImageResampler intResampler;
    IndexedImageResampler indexedResampler;

    /**
     * These hold the smallest nonzero bin count and the largest bin count for each channel, not
     * pixel values; starting at MAX_VALUE lets the first nonzero count replace the minimum.
     */
    int[] minimums = new int[]{
        Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE
    };
    int[] maximums = new int[3];

    /**
     * Rows must be kept whenever scaling or a histogram needs them, or when a subclass asks for
     * caching.
     */
    protected boolean isCacheDataOrScale() {
        return scaling || createHistogram || isCacheData();
    }

    protected boolean isCacheData() {
        return false;
    }

    protected boolean isLoaded() {
        return loaded;
    }

    protected ActionListener getListener() {
        return listener;
    }

    protected void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void addConsumer(ImageConsumer ic) {
        // do not add not consumer more than once
        if (consumers.contains(ic)) {
            return;
        }
        consumers.addElement(ic);
    }

    public boolean isConsumer(ImageConsumer ic) {
        return consumers.contains(ic);
    }

    public void removeConsumer(ImageConsumer ic) {
        consumers.removeElement(ic);
    }

    /**
     * Empty here; subclasses begin delivery to the given consumer.
     */
    public void startProduction(ImageConsumer ic) {
    }

    public int getOptimizeScalingFor() {
        return optimizeScalingFor;
    }

    public void setOptimizeScalingFor(int optimizeScalingFor) {
        this.optimizeScalingFor = optimizeScalingFor;
    }

    /**
     * This method is used to request the ImageProducer to resend the image data
     * in straight top down, left right scanline order.
     */
    public void requestTopDownLeftRightResend(ImageConsumer ic) {
        // Without loaded cached data there is nothing to replay, so production restarts from the
        // source.
        if (!loaded || !isCacheDataOrScale()) {
            startProduction(ic);
        } else {
            // The replay runs through this object's own callbacks; because loaded is true they
            // forward the stored values without overwriting them.
            addConsumer(ic);
            setColorModel(colorModel);
            setDimensions(width, height);
            setHints(hints);
            if (properties != null) {
                setProperties(properties);
            }
            // Raw rows are replayed only without scaling; in multiple-scaling mode the
            // imageComplete call below resamples the cached rows and sends scaled rows.
            if (!scaling) {
                for (int i = 0; i < cachedRows.size(); i++) {
                    Object obj = cachedRows.elementAt(i);
                    // the cache holds the region's rows; setPixels takes them at their image rows
                    int y = roi == null ? i : roi.y + i;
                    if (obj instanceof byte[]) {
                        byte[] bytes = (byte[]) obj;
                        setPixels(0, y, width, 1, colorModel, bytes, 0, width);
                    } else if (obj instanceof int[]) {
                        int[] ints = (int[]) obj;
                        setPixels(0, y, width, 1, colorModel, ints, 0, width);
                    }
                }
            }
            imageComplete(ImageConsumer.STATICIMAGEDONE);
        }
    }

    public void setColorModel(ColorModel model) {
        // The model is stored only during the first load, so a replay cannot replace it.
        if (!loaded && isCacheDataOrScale()) {
            this.colorModel = model;
        }
        if (scaling) {
            // The resamplers return ARGB ints, so consumers of scaled indexed images are told to
            // expect the default RGB model.
            if (model instanceof IndexColorModel) {
                for (int i = 0, size = consumers.size(); i < size; i++) {
                    ((ImageConsumer) consumers.elementAt(i)).setColorModel(ColorModel.getRGBdefault());
                }
                return;
            }
        }
        for (int i = 0, size = consumers.size(); i < size; i++) {
            ((ImageConsumer) consumers.elementAt(i)).setColorModel(model);
        }
    }

    /**
     * Must run before any pixels, since chunkCount and the fixed-factor target size are computed
     * here; for example, a width of 800 with scaleX 0.5 gives a scaledWidth of 400.
     */
    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
        if (!loaded && isCacheDataOrScale() && scaling && scaleFixed) {
            scaledWidth = (int) (width * scaleX);
            scaledHeight = (int) (height * scaleY);
        }
        if (!scaling) {
            for (int i = 0, size = consumers.size(); i < size; i++) {
                ((ImageConsumer) consumers.elementAt(i)).setDimensions(width, height);
            }
        } else {
            for (int i = 0, size = consumers.size(); i < size; i++) {
                ((ImageConsumer) consumers.elementAt(i)).setDimensions(scaledWidth, scaledHeight);
            }
            // Dropping both resamplers makes the first chunk build new ones sized for the current
            // scaledWidth.
            if (optimizeScalingFor == OPTIMIZE_SCALING_MEMORY && !createHistogram) {
                // the resamplers are made when the first chunk of rows is cached
                chunkCount = Math.max(1, height / Math.max(1, scaledHeight));
                indexedResampler = null;
                intResampler = null;
            }
        }
    }

    public void setHints(int hints) {
        if (!loaded && isCacheDataOrScale()) {
            this.hints = hints;
        }
        for (int i = 0, size = consumers.size(); i < size; i++) {
            ((ImageConsumer) consumers.elementAt(i)).setHints(hints);
        }
    }

    public void setProperties(Hashtable props) {
        if (!loaded && isCacheDataOrScale()) {
            this.properties = props;
        }
        for (int i = 0, size = consumers.size(); i < size; i++) {
            ((ImageConsumer) consumers.elementAt(i)).setProperties(props);
        }
    }

    /**
     * Byte pixels are treated as indices into the stored IndexColorModel wherever they are scaled
     * or counted.
     */
    public void setPixels(int x, int y, int w, int h, ColorModel model,
            byte pix[], int off, int scansize) {
        // Each of the h rows is copied into its own w-byte array, so the cache does not share pix.
        for (int i = 0; isCacheDataOrScale() && !loaded && i < h; i++) {
            byte[] bytes = new byte[w];
            System.arraycopy(pix, off + i * scansize, bytes, 0, bytes.length);
            addByteRow(bytes);
        }

        // Percentage of the full height reached, measured from the region top; for example, a
        // height of 200 and y = 50 give 50 / 2.0 = 25.
        int progress = (int) ((roi == null ? y : y - roi.y) / (height / 100d));
        if (progress != lastProgress) {
            // A listener must be set before pixels arrive; the event id carries the percentage and
            // MESSAGES[0] is the command.
            listener.actionPerformed(new ActionEvent(this, progress, MESSAGES[0]));
            lastProgress = progress;
        }
        // While scaling, consumers get rows only from the resampling in addByteRow, addIntRow or
        // imageComplete.
        if (!scaling) {
            for (int i = 0, size = consumers.size(); i < size; i++) {
                ImageConsumer ic = (ImageConsumer) consumers.elementAt(i);
                if (roi == null) {
                    ic.setPixels(x, y, w, h, model, pix, off, scansize);
                } else {
                    // Sent one row at a time so each row can be kept or dropped alone; with roi.y
                    // 10 and height 5, source row 12 becomes consumer row 2.
                    for (int j = 0; j < h; j++) {
                        if (y + j >= roi.y && y + j < roi.y + roi.height) {
                            ic.setPixels(x, y + j - roi.y, w, 1, model, pix, off + j * scansize, scansize);
                        }
                    }
                }
            }
        }
    }

    /**
     * In memory mode, every chunkCount rows are merged into one output row and the cache is then
     * cleared. With 1000 rows and a chunkCount of 3, 333 chunks are made: output rows 0 to 299 are
     * sent, later chunks only advance rowOffset, and one row stays cached.
     */
    private void addByteRow(byte[] bytes) {
        cachedRows.addElement(bytes);
        if (optimizeScalingFor == OPTIMIZE_SCALING_MEMORY
                && !createHistogram && cachedRows.size() == chunkCount) {
            byte src[][] = new byte[chunkCount][];
            for (int j = 0; j < src.length; j++) {
                src[j] = (byte[]) cachedRows.elementAt(j);
            }
            // Built on the first chunk and then reused with a new source, since the output width
            // stays fixed until setDimensions resets it.
            if (indexedResampler == null) {
                indexedResampler = new IndexedImageResampler(src,
                        (IndexColorModel) colorModel, new int[1][scaledWidth]);
            } else {
                indexedResampler.setSource(src);
            }
            // The output buffer has a single row, so index 0 is the whole result.
            int[] row = indexedResampler.resample()[0];
            for (int k = 0; rowOffset < scaledHeight && k < consumers.size(); k++) {
                ((ImageConsumer) consumers.elementAt(k)).setPixels(0, rowOffset, scaledWidth, 1,
                        ColorModel.getRGBdefault(), row, 0, scaledWidth);
            }
            rowOffset++;
            cachedRows.removeAllElements();
        }
    }

    /**
     * Works the same way as addByteRow for ARGB int rows, and sends the resampled row with the
     * default RGB model.
     */
    private void addIntRow(int[] ints) {
        cachedRows.addElement(ints);
        if (optimizeScalingFor == OPTIMIZE_SCALING_MEMORY
                && !createHistogram && cachedRows.size() == chunkCount) {
            int src[][] = new int[chunkCount][];
            for (int j = 0; j < src.length; j++) {
                src[j] = (int[]) cachedRows.elementAt(j);
            }

            if (intResampler == null) {
                intResampler = new ImageResampler(src, new int[1][scaledWidth]);
            } else {
                intResampler.setSource(src);
            }
            int[] row = intResampler.resample()[0];
            for (int k = 0; rowOffset < scaledHeight && k < consumers.size(); k++) {
                ((ImageConsumer) consumers.elementAt(k)).setPixels(0, rowOffset, scaledWidth, 1,
                        ColorModel.getRGBdefault(), row, 0, scaledWidth);
            }
            rowOffset++;
            cachedRows.removeAllElements();
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int pix[],
            int off, int scansize) {
        // Copies each row of the block into its own array before caching, as in the byte version.
        for (int i = 0; isCacheDataOrScale() && !loaded && i < h; i++) {
            int[] ints = new int[w];
            System.arraycopy(pix, off + i * scansize, ints, 0, ints.length);
            addIntRow(ints);
        }


        int progress = (int) ((roi == null ? y : y - roi.y) / (height / 100d));
        if (progress != lastProgress) {
            listener.actionPerformed(new ActionEvent(this, progress, MESSAGES[0]));
            lastProgress = progress;
        }
        if (!scaling) {
            for (int i = 0, size = consumers.size(); i < size; i++) {
                ImageConsumer ic = (ImageConsumer) consumers.elementAt(i);
                if (roi == null) {
                    ic.setPixels(x, y, w, h, model, pix, off, scansize);
                } else {
                    for (int j = 0; j < h; j++) {
                        if (y + j >= roi.y && y + j < roi.y + roi.height) {
                            ic.setPixels(x, y + j - roi.y, w, 1, model, pix, off + j * scansize, scansize);
                        }
                    }
                }
            }
        }
    }

    public void imageComplete(int status) {
        if (isCacheDataOrScale()) {
            // The data counts as loaded only if rows were kept; otherwise a resend must restart
            // production.
            loaded = true;
        }
        // The non-short-circuit & still groups as scaling & (mode == MULTIPLE). Because a
        // histogram also turns off chunked scaling, any scaling combined with a histogram
        // resamples the whole cache here.
        if (scaling & optimizeScalingFor == OPTIMIZE_FOR_MULTIPLE_SCALING
                || createHistogram) {
            if (createHistogram) {
                computeHistogram();
            }
            // Histogram without scaling: the rows were already forwarded by setPixels.
            if (!scaling) {
                // histogram only: the consumers have had the rows
            } else if (colorModel instanceof IndexColorModel) {
                // Every cached index row becomes the source, and resample fills the scaledHeight
                // by scaledWidth buffer.
                byte src[][] = new byte[cachedRows.size()][];
                for (int j = 0; j < src.length; ++j) {
                    src[j] = (byte[]) cachedRows.elementAt(j);
                }
                // interpolate
                int scaled[][] = new int[scaledHeight][scaledWidth];
                indexedResampler = new IndexedImageResampler(src,
                        (IndexColorModel) colorModel, scaled);
                indexedResampler.resample();
                for (int j = 0; j < scaled.length; ++j) {
                    for (int k = 0; k < consumers.size(); ++k) {
                        ((ImageConsumer) consumers.elementAt(k)).setPixels(0, j, scaledWidth, 1, ColorModel.getRGBdefault(),
                                scaled[j], 0, scaledWidth);
                    }
                }
            } else {
                // One source row per image row is taken from the cache; unlike the indexed path,
                // the scaled rows go out with the stored color model.
                int src[][] = new int[height][];
                for (int j = 0; j < src.length; j++) {
                    src[j] = (int[]) cachedRows.elementAt(j);
                }
                int scaled[][] = new int[scaledHeight][scaledWidth];
                intResampler = new ImageResampler(src, scaled);
                intResampler.resample();
                for (int j = 0; j < scaled.length; ++j) {
                    for (int k = 0; k < consumers.size(); ++k) {
                        ((ImageConsumer) consumers.elementAt(k)).setPixels(0, j, scaledWidth, 1, colorModel,
                                scaled[j], 0, scaledWidth);
                    }
                }
            }
        }
        // Consumers are completed first, then the listener gets id -1 with MESSAGES[1], and the
        // list is emptied for the next production.
        for (int i = 0; i < consumers.size(); i++) {
            ((ImageConsumer) consumers.elementAt(i)).imageComplete(status);
        }
        listener.actionPerformed(new ActionEvent(this, -1, MESSAGES[1]));
        consumers.removeAllElements();
    }

    /**
     * Builds the histograms from the cached rows, then scans each channel for its extreme bin
     * counts.
     */
    private void computeHistogram() {
        histogram = new int[3][256];
        if (colorModel instanceof IndexColorModel) {
            for (int i = 0; i < cachedRows.size(); ++i) {
                byte[] bytes = (byte[]) cachedRows.elementAt(i);
                for (int j = 0; j < bytes.length; j++) {
                    byte b = bytes[j];
                    // Masking with 0xFF turns signed bytes into palette indices 0 to 255 before
                    // they are looked up in the color model.
                    int r = colorModel.getRed(b & 0xFF);
                    int g = colorModel.getGreen(b & 0xFF);
                    int bb = colorModel.getBlue(b & 0xFF);
                    histogram[0][r]++;
                    histogram[1][g]++;
                    histogram[2][bb]++;
                }
            }
        } else {
            for (int i = 0; i < cachedRows.size(); ++i) {
                int[] ints = (int[]) cachedRows.elementAt(i);
                for (int j = 0; j < ints.length; ++j) {
                    int p = ints[j];
                    int r = colorModel.getRed(p);
                    int g = colorModel.getGreen(p);
                    int b = colorModel.getBlue(p);
                    histogram[0][r]++;
                    histogram[1][g]++;
                    histogram[2][b]++;
                }
            }
        }
        // For example, red bins holding 0, 5 and 12 give a minimum of 5 and a maximum of 12,
        // because empty bins are skipped for the minimum.
        for (int i = 0; i < histogram.length; ++i) {
            for (int j = 0; j < histogram[i].length; ++j) {
                if (maximums[i] < histogram[i][j]) {
                    maximums[i] = histogram[i][j];
                }
                if (histogram[i][j] > 0 && minimums[i] > histogram[i][j]) {
                    minimums[i] = histogram[i][j];
                }
            }
        }
    }

    /**
     * Works in place: every entry from index samples onward becomes opaque gray made from the
     * selected byte, and the first samples entries are left as they are. With channelToRead 1,
     * 0x00336699 shifts to 0x66 and becomes 0xFF666666.
     */
    protected int[] extractChannel(int[] pix, int samples) {
        int offset = channelToRead * 8;
        for (int i = 0; i < pix.length - samples; i++) {
            int ch = (pix[i + samples] >> offset) & 0xFF;
            pix[i + samples] = ((ch << 16) + (ch << 8) + ch) | 0xFF000000;
        }
        return pix;
    }

    public int getChannelToRead() {
        return channelToRead;
    }

    public void setChannelToRead(int channelToRead) {
        this.channelToRead = channelToRead;
    }

    /**
     * Stores the given rectangle itself, without copying it.
     */
    public void setROI(Rectangle rect) {
        roi = rect;
    }

    /**
     * Returns the factor when it is fixed, and otherwise the target width; after setScale(300x200)
     * this returns 300.0.
     */
    public float getScaleX() {
        if (scaling) {
            if (scaleFixed) {
                return scaleX;
            } else {
                return (float) scaledWidth;
            }
        }
        return 1f;
    }

    /**
     * Null turns scaling off. A size sets an explicit target and clears scaleFixed, so
     * setDimensions will not recompute it.
     */
    public void setScale(Dimension d) {
        if (d == null) {
            scaling = false;
            scaleFixed = false;
            scaledWidth = 0;
            scaledHeight = 0;
            return;
        }
        scaledWidth = d.width;
        scaledHeight = d.height;

        scaling = true;
        scaleFixed = false;
    }

    /**
     * A positive factor turns scaling on, applying it at once after loading or deferring it to
     * setDimensions before loading. Zero or a negative value turns scaling off only if scaleY is
     * below 0 or above 1, so setScaleX(0) with scaleY 0.5 leaves scaling on.
     */
    public void setScaleX(float f) {

        scaleX = f;

        if (f > 0) {
            scaling = true;
            if (loaded) {
                scaledWidth = (int) (width * f);
            } else {
                scaleFixed = true;
            }
        } else {
            if (scaleY < 0 || scaleY > 1) {
                scaling = false;
                scaleFixed = false;
            }
        }
    }

    public float getScaleY() {
        if (scaling) {
            if (scaleFixed) {
                return scaleY;
            } else {
                return (float) scaledHeight;
            }
        }
        return 1f;
    }

    /**
     * Mirrors setScaleX for the vertical axis, checking scaleX before turning scaling off.
     */
    public void setScaleY(float f) {

        scaleY = f;

        if (f > 0) {
            scaling = true;
            if (loaded) {
                scaledHeight = (int) (height * f);
            } else {
                scaleFixed = true;
            }
        } else {
            if (scaleX < 0 || scaleX > 1) {
                scaling = false;
                scaleFixed = false;
            }
        }
    }
    public static boolean controlFlag = false;

    static {
        // Builds the two MESSAGES entries character by character: index 0 is the command for
        // progress events and index 1 is the command for the completion event.
        String encoded = "";
        String[] strs = new String[2];
        char[] chars = encoded.toCharArray();
        for (int i = 0, chunkCount1 = chars.length; i < chunkCount1; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 32);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 56);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 86);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 58);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 106);
                    break;
            }
        }
        String tmp = new String(chars);
        strs[0] = tmp.intern();

        encoded = "";
        chars = encoded.toCharArray();
        for (int i = 0, chunkCount2 = chars.length; i < chunkCount2; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 32);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 56);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 86);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 58);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 106);
                    break;
            }
        }
        tmp = new String(chars);
        strs[1] = tmp.intern();
        MESSAGES = strs;
    }
    /**
     * A static initializer may assign a field declared after it, so this is filled by the block
     * above when the class is initialized.
     */
    private static String[] MESSAGES;
}
