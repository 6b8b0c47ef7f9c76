package com.cytania.reader.jpeg;

import com.cytania.reader.jfif.JpegMetadataReader;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

class JpegImageProducer extends AbstractFrameDecoder implements JpegConstants,
        ImageProducer {

    /**
     * source for jpeg data
     */
    RandomAccessRO source;

    // decoder data
    EntropyDecoder entropyDecoder = new EntropyDecoder();
    BlockBuffer blockBuffer;
    // current image row
    int row;

    // effective image size considering subsampling
    int width, height;

    // buffer for resampled image component
    Object[] componentPlanes;
    // buffer to assemble the blocks of one image component
    Object[] componentSamples;
    // assembled and resampled component bands of the current MCU
    Object[] mcuComponents;

    /**
     * Per row buffers.
     * Byte arrays for single component images, integer arrays otherwise.
     */
    Object[] rowBuffers;

    /**
     * contains single 8x8 block decoded from JPEG data
     */
    short[][] coefficientBlock = new short[8][8];
    /**
     * array of image blocks for one row of Minimum Coded Units.
     * Each block has size (8 / subsampling) x (8 / subsampling).
     */
    Object[] mcuBlocks;

    /**
     * Vector that holds current block row.
     */
    Vector mcuRows = new Vector();

    /**
     * Indicates whether JPEG decoding was canceled by user.
     */
    boolean aborted;

    /**
     * Number of MCUs accumulated in mcuRows for the current block row.
     * When it reaches the number of MCUs per row, doDecode() is called
     * and the counter is reset to 0.
     */
    protected int mcuCount;

    // inverse DCT
    FastIDTC idct = new FastIDTC();

    JpegMetadataReader metadataReader;
    JpegFrameHeader frameHeader;

    DQTMarker quantTables;
    DHTMarker huffmanTables;
    DRIMarker restartMarker;

    /**
     * the file pointer to resume input after Huffman-encoded segment
     */
    long resumePointer;

    int restartCounter;

    private static String[] strings;

    // string table, XOR-decoded at class load
    static {
        String[] decoded = new String[7];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        strings = decoded;
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates an JpegImageProducer.
     *
     * @param source         source
     * @param subsampling    subsampling factor
     * @param metadataReader reader holding the parsed markers
     * @param roi            region of interest (can be null)
     * @param imageListener  listener to notify
     */
    public JpegImageProducer(RandomAccessRO source, int subsampling,
                             JpegMetadataReader metadataReader, Rectangle roi,
                             ActionListener imageListener) throws IOException {
        setListener(imageListener);
        this.source = source;
        this.source.seek(0);
        this.roi = roi;
        this.subsampling = subsampling;
        this.metadataReader = metadataReader;
        this.frameHeader = metadataReader.getFrameHeader();
        this.quantTables = (DQTMarker) metadataReader.getMarker(DQT, 0);
        this.huffmanTables = (DHTMarker) metadataReader.getMarker(DHT, 0);
        this.restartMarker = (DRIMarker) metadataReader.getMarker(DRI, 0);
        initJpegData();
        blockBuffer = new BlockBuffer(frameHeader.blocksPerMcu);

    }

    /**
     * Cancel decoding immediately.
     */
    public void abort() {
        aborted = true;
    }

    public void prepareToRead() {
        allocateBuffers();
        initDecoder();
    }

    protected boolean isCacheData() {
        return true;
    }

    /**
     * Starts image production for requester. Requester will be informed
     * with 'setXXX' methods on ImageConsumer
     */
    public void startProduction(ImageConsumer requester) {
        if (!isLoaded()) {
            addConsumer(requester);
            try {
                decodeFrame();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } catch (ScanEndException e) {
                e.printStackTrace();
                return;
            } catch (BadFormatException e) {
                e.printStackTrace();
                return;
            }
        }
        requestTopDownLeftRightResend(requester);
    }

    public void decodeFrame() throws IOException, ScanEndException,
            BadFormatException {
        prepareToRead();
        setColorModel(ColorModel.getRGBdefault());
        setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
        if (roi != null) {
            setDimensions(roi.width, roi.height);
        } else {
            setDimensions(width, height);
        }
        int status = ImageConsumer.IMAGEERROR;
        try {
            decodeScan(0);
            status = ImageConsumer.STATICIMAGEDONE;
        } catch (EOIException e) {
            // end of image reached
            status = ImageConsumer.STATICIMAGEDONE;
        } finally {
            imageComplete(status);
        }

    }

    /**
     * Allocates buffers to store one image row of current data unit.
     */
    void allocateBuffers() {
        // actual image sizes
        width = frameHeader.width / subsampling;
        height = frameHeader.height / subsampling;

        mcuBlocks = new Object[frameHeader.mcusPerRow * frameHeader.blocksPerMcu];
        createBlocks();
        rowBuffers = new Object[8 * frameHeader.vMax / subsampling];

        if (frameHeader.componentCount == 1) {
            for (int i = 0; i < rowBuffers.length; i++) {
                rowBuffers[i] = new byte[frameHeader.lineWidth
                        / subsampling];
            }
        } else {
            for (int i = 0; i < rowBuffers.length; i++) {
                rowBuffers[i] = new int[frameHeader.lineWidth
                        / subsampling];
            }
        }
    }

    /**
     * Creates array for unsampled pixels block.
     */
    protected void createBlocks() {
        for (int i = 0; i < mcuBlocks.length; i++) {
            mcuBlocks[i] = new short[8 / subsampling][8 / subsampling];
        }
    }

    public int getWidth() {
        return frameHeader.width;
    }

    public int getHeight() {
        return frameHeader.height;
    }

    /**
     * Allocates component buffers.
     * Used by method assembleComponent()
     */
    protected void initJpegData() throws IOException {
        componentPlanes = new Object[frameHeader.componentCount];
        componentSamples = new Object[frameHeader.componentCount];
        this.mcuComponents = new Object[frameHeader.componentCount];

        for (int i = 0; i < frameHeader.componentCount; i++) {
            componentSamples[i] = new short[(8 * frameHeader.css[i].Hi)
                    / subsampling][(8 * frameHeader.css[i].Vi)
                    / subsampling];
        }

        //calc real image size
        int realWidth = frameHeader.hMax * 8;
        int realHeight = frameHeader.vMax * 8;

        for (int i = 0; i < frameHeader.componentCount; i++) {
            componentPlanes[i] = new short[realWidth / subsampling][realHeight
                    / subsampling];
        }

        // 194 is the progressive DCT frame marker
        entropyDecoder.progressive = (frameHeader.tag & 0xFF) == 194;
    }

    public int getComponentCount() {
        return frameHeader.componentCount;
    }

    public int getComponentId(int componentIndex) {
        return frameHeader.css[componentIndex].Ci;
    }

    public int getComponentHSF(int componentIndex) {
        return frameHeader.css[componentIndex].Hi;
    }

    public int getComponentVSF(int componentIndex) {
        return frameHeader.css[componentIndex].Vi;
    }

    public int getComponentQTS(int componentIndex) {
        return frameHeader.css[componentIndex].Tqi;
    }

    /**
     * Reads, decompresses and sends the MCUs of a scan to the consumer.
     * Following scans and Huffman tables are processed as they appear.
     *
     * @param scanNumber reading order number
     * @throws EOIException
     * @throws IOException
     * @throws ScanEndException
     * @throws BadFormatException
     */
    protected void decodeScan(int scanNumber) throws EOIException,
            IOException, ScanEndException, BadFormatException {
        SOSMarker sos = (SOSMarker) metadataReader.getMetadataObject(SOS,
                scanNumber);
        source.seek(sos.offset + sos.length + 2L);
        entropyDecoder.scanNumber = scanNumber;
        row = 0;
        int arrayIndex = 0;
        loop:
        for (int i = 0; ; i++) {
            // first scan: assign table selectors to every block of the MCU
            if (scanNumber == 0 && i < frameHeader.componentCount) {
                for (int v = 0; v < frameHeader.css[i].Vi; v++) {
                    for (int j = 0; j < frameHeader.css[i].Hi; j++, arrayIndex++) {
                        frameHeader.dcTableSelectors[arrayIndex] = sos.dcTableSelectors[i];
                        frameHeader.acTableSelectors[arrayIndex] = sos.acTableSelectors[i];
                    }
                }
                continue;
            }
            decodeRST();

            resumePointer = source.getFilePointer();
            int tagByte1 = source.read();
            int tagByte2 = source.read();
            // restart tag is in range FFD0 - FFD7
            if (tagByte1 == 255 && tagByte2 >= RST0
                    && tagByte2 <= RST7) {
                continue;
            } else if (tagByte2 == SOS) {
                // next scan: read its header and decode it recursively
                metadataReader.readMarker(source, resumePointer);
                scanNumber++;
                decodeScan(scanNumber);
                continue;
            } else if (tagByte2 == DHT) {
                DHTMarker huffmanTables = (DHTMarker) metadataReader
                        .readMarker(source, resumePointer);
                // add tables.
                entropyDecoder.putTables(huffmanTables);
                continue;

            } else {
                break loop;
            }
        }
        // restore file pointer
        try {
            source.seek(resumePointer);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    protected void initDecoder() {
        // Huffman tables
        int dhtCount = metadataReader.getMarkerCount(DHT);
        for (int i = 0; i < dhtCount; i++) {
            DHTMarker huffmanTables = (DHTMarker) metadataReader.getMarker(
                    DHT, i);
            // add tables.
            entropyDecoder.putTables(huffmanTables);
        }

        // Quantization tables
        int dqtCount = metadataReader.getMarkerCount(DQT);
        for (int i = 0; i < dqtCount; i++) {
            DQTMarker quantTables = (DQTMarker) metadataReader.getMarker(
                    DQT, i);
            // add tables.
            entropyDecoder.putTables(quantTables);
        }
    }

    /**
     * Resets the decoder and either skips a restart interval above the
     * region of interest or decodes the next run of MCUs.
     *
     * @throws EOIException
     * @throws IOException
     * @throws ScanEndException
     * @throws BadFormatException
     */
    protected void decodeRST() throws EOIException, IOException,
            ScanEndException, BadFormatException {
        // reset decoder
        entropyDecoder.resetDecoder();
        // an interval is skipped when every MCU row that it reaches ends above the roi
        if (roi != null && restartMarker != null && restartMarker.interval > 0
                && row + ((restartCounter + restartMarker.interval - 1) / frameHeader.mcusPerRow + 1)
                * getMcuHeight() <= roi.y) {
            skipRST();
            restartCounter += restartMarker.interval;
            int rem = (restartCounter / frameHeader.mcusPerRow) * getMcuHeight();
            restartCounter = restartCounter % frameHeader.mcusPerRow;
            row += rem;
            // the MCUs decoded next go on from this column
            mcuCount = restartCounter;
            return;
        }

        decodeMCU();
    }

    /**
     * Height of a row of MCUs in output pixels.
     */
    int getMcuHeight() {
        return 8 * frameHeader.vMax / subsampling;
    }

    protected void skipRST() throws IOException, EOIException {
        while (true) {
            resumePointer = source.getFilePointer();
            int tagByte1 = source.read();
            if (tagByte1 < 0) {
                throw new EOIException();
            }
            if (tagByte1 == 255) {
                int tagByte2 = source.read();
                if (tagByte2 >= RST0 && tagByte2 <= RST7) {
                    source.seek(resumePointer);
                    return;
                }
            }
        }
    }

    protected void decodeMCU() throws EOIException, IOException,
            ScanEndException, BadFormatException {
        int data;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        long startPos = source.getFilePointer();
        while (true) {
            resumePointer = source.getFilePointer();
            data = source.read();

            if (data < 0) {
                // cut before EOI: decode what there is, up to the MCU that the cut ends
                try {
                    decodeBuffer(bos.toByteArray(), startPos, resumePointer);
                } catch (BadFormatException e) {
                }
                throw new EOIException();
            }
            if (data == 0xFF) {
                int data2 = source.read();
                if (data2 == 0xFF) {
                    // a fill byte: look at the next one again
                    source.seek(resumePointer + 1);
                    continue;
                }
                if (data2 == 0x00) {
                    bos.write(data);
                    bos.write(data2);
                    continue;
                } else {
                    try {
                        // restore input
                        source.seek(resumePointer);
                    } catch (IOException e) {
                        throw new RuntimeException(e.getMessage());
                    }

                    decodeBuffer(bos.toByteArray(), startPos, resumePointer - 1);

                    // end of image marker
                    if (data2 == 0xD9) {
                        throw new EOIException(strings[0]);
                    }
                    return;
                }
            }

            bos.write(data);
        }
    }

    /**
     * Decodes a part of the input stream
     */
    protected void decodeBuffer(byte[] buffer, long pos, long filePointer)
            throws EOIException, ScanEndException, IOException,
            BadFormatException {
        // decode blocks.
        RandomAccessRO buf = RandomAccessFactory.createRO(buffer, RandomAccessRO.BIG_ENDIAN);
        entropyDecoder.setSource(buf);
        decodeBlocks(buf, 0, buffer.length);
    }

    /**
     * Decodes a part of the input stream
     */
    void decodeBlocks(RandomAccessRO source, long pos, int count) throws IOException,
            ScanEndException, BadFormatException, EOIException {
        // the last byte read may still hold whole MCUs besides the padding
        while (pos + source.getFilePointer() < count || entropyDecoder.hasDataBits()) {
            Object[] blockBank = blockBuffer.getFreeBlock();
            for (int mcuIdx = 0; mcuIdx < frameHeader.blocksPerMcu; mcuIdx++) {
                short[][] block = entropyDecoder.decodeBlock(coefficientBlock,
                        frameHeader.acTableSelectors[mcuIdx], frameHeader.dcTableSelectors[mcuIdx],
                        frameHeader.quantTableSelectors[mcuIdx],
                        frameHeader.componentIndices[mcuIdx]);
                // target block
                short[][] destination = (short[][]) mcuBlocks[(mcuCount * frameHeader.blocksPerMcu)
                        + mcuIdx];
                if (this.roi != null && this.row - getMcuHeight() > this.roi.y + this.roi.height) {
                    // last block row is decoded so i can leave
                    throw new EOIException(strings[0]);
                }
                // if roi exists and row number is less than roi.y store
                // unprocessed block, otherwise perform idct on input
                if (this.roi == null || this.row + getMcuHeight() >= this.roi.y) {
                    if (this.quality == 0 && this.subsampling == 8) {
                        blockBank[mcuIdx] = this.idct.idct2dSpeed(block, destination, this.subsampling);
                    } else {
                        blockBank[mcuIdx] = this.idct.idct2dQuality(block, destination, this.subsampling);
                    }
                } else {
                    blockBank[mcuIdx] = destination;
                }
            }
            // add data unit to current row
            this.mcuRows.addElement(blockBank);
            this.mcuCount += 1;
            // if a whole row of data units is accumulated run decoder
            if (this.mcuCount == this.frameHeader.mcusPerRow) {
                this.mcuCount = 0;
                doDecode(); // send result
                mcuRows = new Vector();
                blockBuffer.freeBlocks();
            }
        }
    }

    /**
     * Prepares data for output depending on number of components.
     */
    protected void doDecode() throws EOIException {
        if (frameHeader.componentCount == 1) {
            decodeRow();
            return;
        }
        if (frameHeader.sampling111) {
            decodeRow111();
            return;
        }
        decodeRow3();
    }

    /**
     * Send row to ImageConsumer. Converts bytes into gray integers and
     * sends them.
     *
     * @param data array of byte data
     */
    protected void sendRow(byte[] data) {

        int[] pixels = new int[data.length];
        for (int i = 0; i < pixels.length; i++) {
            int value = data[i] & 0xFF;
            pixels[i] = 0xff << 24 | (value << 16) | (value << 8) | value;
        }
        if (roi == null) {
            setPixels(0, row - 1, width, 1, ColorModel.getRGBdefault(), pixels,
                    0, width);
        } else {
            if (row - 1 >= roi.y && row - 1 < roi.y + roi.height) {
                setPixels(0, row - 1, roi.width, 1,
                        ColorModel.getRGBdefault(), pixels, roi.x, width);
            }
        }
        if (aborted) {
            throw new RuntimeException(strings[6]);
        }
    }

    /**
     * Sends array of integers to ImageConsumer as the current row.
     */
    protected void sendRow(int[] pixels) {
        if (roi == null) {
            setPixels(0, row - 1, width, 1, ColorModel.getRGBdefault(), pixels,
                    0, width);
        } else {
            if (row - 1 >= roi.y && row - 1 < roi.y + roi.height) {
                setPixels(0, row - 1, roi.width, 1,
                        ColorModel.getRGBdefault(), pixels, roi.x, width);
            }
        }
        if (aborted) {
            throw new RuntimeException(strings[6]);
        }
    }

    /**
     * Converts single component samples into gray bytes and sends the rows.
     *
     * @throws EOIException
     */
    protected void decodeRow() throws EOIException {

        int n = mcuRows.size();
        short[][] block = null;
        byte[] row = null;
        Object[] mcu = null;
        for (int i = 0; i < n; i++) {
            mcu = (Object[]) mcuRows.elementAt(i);

            if (frameHeader.precision == 8) {
                for (int l = 0; l < mcu.length; l++) {
                    block = (short[][]) mcu[l];
                    for (int j = 0; j < block.length; j++) {
                        row = (byte[]) rowBuffers[j];
                        for (int k = 0; k < block[0].length; k++) {
                            row[(block[0].length * i) + k] = (byte) ((block[k][j] > 255) ? 255
                                    : (block[k][j] < 0) ? 0 : block[k][j]);
                        }
                    }
                }
            } else {
                for (int l = 0; l < mcu.length; l++) {
                    block = (short[][]) mcu[l];
                    for (int j = 0; j < block.length; j++) {
                        row = (byte[]) rowBuffers[j];
                        for (int k = 0; k < block[0].length; k++) {
                            // scale 12 bit samples to 8 bit
                            int x = (int) (((block[k][j] + 2048) * 256) / 4096f);
                            row[(block[0].length * i) + k] = (byte) x;
                        }
                    }
                }
            }
        }
        for (int j = 0; j < block.length; j++) {
            if (this.row++ < height) {
                row = (byte[]) rowBuffers[j];
                sendRow(row);
            } else {
                return;
            }
        }
    }

    /**
     * Converts Y,Cb,Cr or CMYK samples into packedInt rgb for images
     * without component resampling.
     */
    protected void decodeRow111() throws EOIException {
        int n = mcuRows.size();
        int[] row = null;
        Object[] mcu = null;
        int mcuWidth = 8 * frameHeader.hMax / subsampling;
        int mcuHeight = 8 * frameHeader.vMax / subsampling;
        if (frameHeader.componentCount == 3) {

            // RGB data are converted into row by row
            for (int i = 0; i < n; i++) {
                mcu = (Object[]) mcuRows.elementAt(i);

                short[][] y = (short[][]) mcu[0];
                short[][] cb = (short[][]) mcu[1];
                short[][] cr = (short[][]) mcu[2];

                for (int j = 0; j < mcuHeight; j++) {
                    row = (int[]) rowBuffers[j];

                    for (int k = 0; k < mcuWidth; k++) {
                        row[k + (mcuWidth * i)] = ColorConverter.ycc2rgbInt(
                                y[k][j], cr[k][j] - 128, cb[k][j] - 128);
                    }
                }
            }
        }

        // color is cmyk
        else if (frameHeader.componentCount == 4) {
            // RGB data are converted into row by row
            for (int i = 0; i < n; i++) {
                mcu = (Object[]) mcuRows.elementAt(i);
                short[][] y = (short[][]) mcu[0];
                short[][] cb = (short[][]) mcu[1];
                short[][] cr = (short[][]) mcu[2];
                short[][] k = (short[][]) mcu[3];

                for (int j = 0; j < mcuHeight; j++) {
                    row = (int[]) rowBuffers[j];
                    for (int l = 0; l < mcuWidth; l++) {
                        row[l + (mcuWidth * i)] = ColorConverter.cmyc2rgbInt(
                                y[l][j] - 128, cr[l][j] - 128,
                                cb[l][j] - 128, k[l][j] - 128);
                    }
                }
            }
        }


        for (int j = 0; j < mcuHeight; j++) {
            if (this.row++ < (frameHeader.height / subsampling)) {
                row = (int[]) rowBuffers[j];
            } else {
                throw new EOIException(strings[5] + this.row);
            }
            if (getChannelToRead() != -1) {
                extractChannel(row, 0);
            }
            sendRow(row);
        }
    }

    /**
     * Resamples downsampled component using nearest neighbor resample.
     *
     * @param downSampled - the component band that was downsampled
     * @param buffer      - buffer to store resampled component band
     * @return resampled component band
     */
    static short[][] resample(short[][] downSampled, short[][] buffer) {
        int resH = buffer.length / downSampled.length;
        int resV = buffer[0].length / downSampled[0].length;

        if (resH == 1 && resV == 1) {
            return downSampled;
        }

        int idY = 0;
        int pixelsRemainH = resH;

        for (int i = 0; i < buffer.length; i++) {
            int idX = 0;
            int pixelsRemainV = resV;
            for (int j = 0; j < buffer[0].length; j++) {
                buffer[i][j] = downSampled[idY][idX];
                if (pixelsRemainV-- == 1) {
                    idX++;
                    pixelsRemainV = resV;
                }
            }
            if (pixelsRemainH-- == 1) {
                idY++;
                pixelsRemainH = resH;
            }
        }
        return buffer;
    }

    /**
     * Assembles component band from block bank accumulated in mcuRows vector.
     * Blocks that belong to one component are stored one after another
     * in the order shown below.
     * <pre>
     * 0 1
     * 2 3
     * </pre>
     *
     * @param src       source blocks
     * @param startIdx  index in block bank to read first block from
     * @param dst       buffer to store assembled component band
     * @param countH    horizontal block count per MCU
     * @param countV    vertical block count per MCU
     * @return buffer with assembled component band
     */
    static short[][] assembleComponent(Object[] src, int startIdx,
                                       short[][] dst, int countH, int countV) {
        int idx = startIdx;
        for (int j = 0; j < countV; j++) {
            for (int i = 0; i < countH; i++) {
                short[][] block = (short[][]) src[idx++];
                copyBlock(block, dst, block[0].length * i, block.length * j);
            }
        }
        return dst;
    }

    /**
     * Copy block of data into buffer.
     *
     * @param src     block to copy
     * @param dst     target buffer
     * @param offsetX offset added to the first index
     * @param offsetY offset added to the second index
     */
    static void copyBlock(short[][] src, short[][] dst, int offsetX,
                          int offsetY) {
        for (int j = 0; j < src.length; j++) {
            for (int i = 0; i < src[0].length; i++) {
                dst[j + offsetX][i + offsetY] = src[j][i];
            }
        }
    }

    /**
     * Assembles and resamples components.
     *
     * @param mcu  array of component blocks
     * @param row  array to receive the component bands
     */
    void buildComponents(Object[] mcu, Object[] row) {
        for (int i = 0; i < frameHeader.componentCount; i++) {
            assembleComponent(mcu, frameHeader.componentBlockOffsets[i],
                    (short[][]) componentSamples[i], frameHeader.css[i].Hi,
                    frameHeader.css[i].Vi);
            row[i] = resample((short[][]) componentSamples[i],
                    (short[][]) componentPlanes[i]);
        }
    }

    /**
     * Converts Y,Cb,Cr or CMYK samples into packedInt rgb for images with
     * resampled components.
     *
     * @throws EOIException
     * @see ColorConverter#ycc2rgbInt(int, int, int)
     */
    protected void decodeRow3() throws EOIException {
        int n = mcuRows.size();
        int[] row = null;
        Object[] mcu = (Object[]) mcuRows.elementAt(0);
        int mcuWidth = 8 * frameHeader.hMax / subsampling;
        int mcuHeight = 8 * frameHeader.vMax / subsampling;
        if (frameHeader.componentCount == 3) {
            // RGB data are converted into row by row
            for (int i = 0; i < n; i++) {
                mcu = (Object[]) mcuRows.elementAt(i);
                buildComponents(mcu, mcuComponents);

                short[][] y = (short[][]) mcuComponents[0];
                short[][] cb = (short[][]) mcuComponents[1];
                short[][] cr = (short[][]) mcuComponents[2];

                for (int j = 0; j < mcuHeight; j++) {
                    row = (int[]) rowBuffers[j];

                    for (int k = 0; k < mcuWidth; k++) {
                        row[k + (mcuWidth * i)] = ColorConverter.ycc2rgbInt(
                                y[k][j], cr[k][j] - 128, cb[k][j] - 128);
                    }
                }
            }
        }

        // color is cmyk
        else if (frameHeader.componentCount == 4) {
            // RGB data are converted into row by row
            for (int i = 0; i < n; i++) {
                mcu = (Object[]) mcuRows.elementAt(i);
                buildComponents(mcu, mcuComponents);
                short[][] y = (short[][]) mcuComponents[0];
                short[][] cb = (short[][]) mcuComponents[1];
                short[][] cr = (short[][]) mcuComponents[2];
                short[][] k = (short[][]) mcuComponents[3];

                for (int j = 0; j < mcuHeight; j++) {
                    row = (int[]) rowBuffers[j];
                    for (int l = 0; l < mcuWidth; l++) {
                        row[l + (mcuWidth * i)] = ColorConverter.cmyc2rgbInt(
                                y[l][j] - 128, cr[l][j] - 128,
                                cb[l][j] - 128, k[l][j] - 128);
                    }
                }
            }
        }

        for (int j = 0; j < mcuHeight; j++) {
            if (this.row++ < (frameHeader.height / subsampling)) {
                row = (int[]) rowBuffers[j];
            } else {
                this.row = 0;
                throw new EOIException(strings[0] + this.row);
            }
            if (getChannelToRead() != -1) {
                extractChannel(row, 0);
            }
            sendRow(row);
        }
    }
}
