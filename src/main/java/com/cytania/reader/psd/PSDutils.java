package com.cytania.reader.psd;

import com.cytania.reader.jfif.ThumbnailResource;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;
import com.cytania.util.ImageData;

import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Class provides static methods for various PSD informations such as thumbnails and xmp metadata.
 */
public class PSDutils {
	// IRB identifiers
	public static final int PRINT_INFO_RECORD = 1001;
	public static final int RESOLUTION_INFO = 1005;
	public static final int ALPHA_CHANNEL_NAMES = 1006;
	/**
	 * Display Information Structure
	 */
	public static final int DISPLAY_INFO = 1007;

	/**
	 * optional caption string
	 */
	public static final int CAPTION = 1008;
	/**
	 * Border information
	 */
	public static final int BORDER_INFO = 1009;
	/**
	 * Background Color definition
	 */
	public static final int BACKGROUND_COLOR = 1010;
	/**
	 * Print flags
	 */
	public static final int PRINT_FLAGS = 1011;
	public static final int GRAYSCALE_HALFTONING_INFO = 1012;
	public static final int COLOR_HALFTONING_INFO = 1013;
	public static final int DUOTONE_HALFTONING_INFO = 1014;
	public static final int GRAYSCALE_TRANSFER_FUNCTIONS = 1015;
	public static final int COLOR_TRANSFER_FUNCTIONS = 1016;
	public static final int DUOTONE_TRANSFER_FUNCTIONS = 1017;
	public static final int DUOTONE_IMAGE_INFO = 1018;
	public static final int EPS_OPTIONS = 1021;
	public static final int QUICK_MASK_INFO = 1022;
	public static final int LAYER_STATE = 1024;
	public static final int WORKING_PATH = 1025;
	/**
	 * Layers group info
	 */
	public static final int LAYERS_GROUP_INFO = 1026;
	public static final int IPTC_NAA_RECORD = 1028;
	/**
	 * Raw Image Mode
	 */
	public static final int RAW_IMAGE_MODE = 1029;
	public static final int JPEG_QUALITY = 1030;
	public static final int GRID_AND_GUIDES_INFO = 1032;
	public static final int THUMBNAIL_RESOURCE = 1033;
	public static final int COPYRIGHT_FLAG = 1034;
	public static final int URL = 1035;
	public static final int THUMBNAIL_RESOURCE_2 = 1036;
	public static final int GLOBAL_ANGLE = 1037;
	public static final int COLOR_SAMPLES_RESOURCE = 1038;
	public static final int ICC_PROFILE = 1039;
	public static final int WATERMARK_BYTE = 1040;
	public static final int ICC_UNTAGGED = 1041;
	public static final int EFFECTS_VISIBLE = 1042;
	public static final int SPOT_HALFTONE = 1043;
	public static final int DOCUMENT_IDS = 1044;
	public static final int UNICODE_ALPHA_NAMES = 1045;
	public static final int INDEXED_COLOR_COUNT = 1046;
	public static final int TRANSPARENT_INDEX = 1047;
	public static final int GLOBAL_ALTITUDE = 1049;
	public static final int SLICES = 1050;
	public static final int WORKFLOW_URL = 1051;
	public static final int LUMP_TO_XPED = 1052;
	public static final int ALPHA_IDS = 1053;
	public static final int URL_LIST = 1054;
	public static final int VERSION_INFO = 1057;
	/**
	 * Extensible Metadata Platform, raw XML file
	 */
	public static final int XMP = 1060;

	/*  path information */
	/**
	 * path information saved in path section (1st)
	 */
	public static final int PATH_INFO_FIRST = 2000;
	/**
	 * path information saved in path section (last)
	 */
	public static final int PATH_INFO_LAST = 2998;
	/**
	 * name of clipping path
	 */
	public static final int CLIPPING_PATH_NAME = 2999;
	public static final int PRINT_FLAGS_INFO = 10000;

	private static String[] decodedStrings;
	static {
		String[] _ss = new String[3];
		char[] _cs = "".toCharArray();
		int _i = 0;
		while (_i < _cs.length) {
			int _t;
			switch (_i % 5) {
				case 0:
					_t = 8;
					break;
				case 1:
					_t = 20;
					break;
				case 2:
					_t = 73;
					break;
				case 3:
					_t = 85;
					break;
				default:
					_t = 61;
			}
			_cs[_i] = (char) (_cs[_i] ^ _t);
			_i++;
		}
		String _s = new String(_cs).intern();
		_ss[0] = _s;
		_cs = "".toCharArray();
		_i = 0;
		while (_i < _cs.length) {
			int _t;
			switch (_i % 5) {
				case 0:
					_t = 8;
					break;
				case 1:
					_t = 20;
					break;
				case 2:
					_t = 73;
					break;
				case 3:
					_t = 85;
					break;
				default:
					_t = 61;
			}
			_cs[_i] = (char) (_cs[_i] ^ _t);
			_i++;
		}
		_s = new String(_cs).intern();
		_ss[1] = _s;
		_cs = "".toCharArray();
		_i = 0;
		while (_i < _cs.length) {
			int _t;
			switch (_i % 5) {
				case 0:
					_t = 8;
					break;
				case 1:
					_t = 20;
					break;
				case 2:
					_t = 73;
					break;
				case 3:
					_t = 85;
					break;
				default:
					_t = 61;
			}
			_cs[_i] = (char) (_cs[_i] ^ _t);
			_i++;
		}
		_s = new String(_cs).intern();
		_ss[2] = _s;
		decodedStrings = _ss;
	}

	public static boolean containsIRB(PsdMetadataReader reader, int[] irb) {
		return containsIRB(reader.imageResources, irb);
	}

	public static boolean containsIRB(Vector irbs, int[] irb) {
		for (int i = 0; i < irbs.size(); i++) {
			int id = ((ImageResourceBlock) irbs.elementAt(i)).getID();
			for (int j = 0; j < irb.length; j++) {
				if (id == irb[j]) return true;
			}

		}

		return false;
	}

	public static boolean containsIRB(ImageResourceBlock[] irbs, int[] irb) {
		for (int i = 0; i < irbs.length; i++) {
			int id = irbs[i].getID();
			for (int j = 0; j < irb.length; j++) {
				if (id == irb[j]) return true;
			}

		}

		return false;
	}

	/**
	 * Returns true if Psd File has at least one thumbnail (any format)
	 *
	 * @param reader PsdMetadataReader - PSD file metadata
	 * @return boolean
	 */
	public static boolean hasThumbnail(PsdMetadataReader reader) {
		return hasThumbnail(reader.imageResources);
	}

	/**
	 * Returns true if Psd File has at least one thumbnail (any format)
	 *
	 * @param irbs Vector Psd File IRBs
	 * @return boolean
	 */
	public static boolean hasThumbnail(Vector irbs) {
		return containsIRB(irbs, new int[]{THUMBNAIL_RESOURCE, THUMBNAIL_RESOURCE_2});
	}

	public static boolean hasThumbnail(ImageResourceBlock[] irbs) {
		return containsIRB(irbs, new int[]{THUMBNAIL_RESOURCE, THUMBNAIL_RESOURCE_2});
	}

	/**
	 * Returns IRBs that contain thumbnails
	 *
	 * @param reader PsdMetadataReader - PSD file metadata
	 * @return ImageResourceBlock[]
	 */
	public static ImageResourceBlock[] getIRBsWithThumbnails(PsdMetadataReader reader) {
		return getIRBs(reader.imageResources, new int[]{THUMBNAIL_RESOURCE, THUMBNAIL_RESOURCE_2});
	}

	/**
	 * Returns IRBs that contain thumbnails
	 *
	 * @param irbs ImageResourceBlock[] Psd File IRBs
	 * @return ImageResourceBlock[]
	 */
	public static ImageResourceBlock[] getIRBsWithThumbnails(ImageResourceBlock[] irbs) {
		return getIRBs(irbs, new int[]{THUMBNAIL_RESOURCE, THUMBNAIL_RESOURCE_2});
	}

	/**
	 * Returns IRBs that contain thumbnails
	 *
	 * @param irbs Vector Psd File IRBs
	 * @return ImageResourceBlock[]
	 */
	public static ImageResourceBlock[] getIRBsWithThumbnails(Vector irbs) {
		return getIRBs(irbs, new int[]{THUMBNAIL_RESOURCE, THUMBNAIL_RESOURCE_2});
	}

	/**
	 * Returns IRBs with specified IDs
	 *
	 * @param reader PsdMetadataReader - PSD file metadata
	 * @param irb    int[] array of IRBs IDs
	 * @return ImageResourceBlock[]
	 */
	public static ImageResourceBlock[] getIRBs(PsdMetadataReader reader, int[] irb) {
		return getIRBs(reader.imageResources, irb);
	}

	/**
	 * Returns IRBs with specified IDs
	 *
	 * @param irbs ImageResourceBlock[] - Psd File IRBs
	 * @param irb  int[] array of IRBs IDs
	 * @return ImageResourceBlock[]
	 */
	public static ImageResourceBlock[] getIRBs(ImageResourceBlock[] irbs, int[] irb) {
		int len = countIRBs(irbs, irb);
		if (len == 0) {
			return new ImageResourceBlock[0];
		}

		ImageResourceBlock[] out = new ImageResourceBlock[len];
		int count = 0;
		for (int i = 0; i < irbs.length; i++) {
			ImageResourceBlock block = irbs[i];

			int id = block.getID();
			for (int j = 0; j < irb.length; j++) {
				if (id == irb[j]) out[count++] = block;
			}

		}

		return out;
	}

	/**
	 * Returns IRBs with specified IDs
	 *
	 * @param irbs Vector - Psd File IRBs
	 * @param irb  int[] array of IRBs IDs
	 * @return ImageResourceBlock[]
	 */
	public static ImageResourceBlock[] getIRBs(Vector irbs, int[] irb) {
		int len = countIRBs(irbs, irb);
		if (len == 0) {
			return new ImageResourceBlock[0];
		}

		ImageResourceBlock[] out = new ImageResourceBlock[len];
		int count = 0;
		for (int i = 0; i < irbs.size(); i++) {
			ImageResourceBlock block = (ImageResourceBlock) irbs.elementAt(i);

			int id = block.getID();
			for (int j = 0; j < irb.length; j++) {
				if (id == irb[j]) out[count++] = block;
			}

		}

		return out;
	}

	/**
	 * Counts IRBs with specified IDs
	 *
	 * @param irbs ImageResourceBlock[] - Psd File IRBs
	 * @param irb  int[] array of IRBs IDs
	 * @return int
	 */
	public static int countIRBs(ImageResourceBlock[] irbs, int[] irb) {
		int len = 0;
		for (int i = 0; i < irbs.length; i++) {
			int id = irbs[i].getID();
			for (int j = 0; j < irb.length; j++) {
				if (id == irb[j]) len++;
			}

		}

		return len;
	}

	/**
	 * Counts IRBs with specified IDs
	 *
	 * @param irbs Vector - Psd File IRBs
	 * @param irb  int[] array of IRBs IDs
	 * @return int
	 */
	public static int countIRBs(Vector irbs, int[] irb) {
		int len = 0;

		for (int i = 0; i < irbs.size(); i++) {
			int id = ((ImageResourceBlock) irbs.elementAt(i)).getID();
			for (int j = 0; j < irb.length; j++) {
				if (id == irb[j]) len++;
			}

		}

		return len;
	}

	/**
	 * Counts IRBs with specified IDs
	 *
	 * @param reader PsdMetadataReader - PSD file metadata
	 * @param irb    int[] array of IRBs IDs
	 * @return int
	 */
	public static int countIRBs(PsdMetadataReader reader, int[] irb) {
		return countIRBs(reader.imageResources, irb);
	}

	/**
	 * Reads PSD file IRBs from current position to end of the stream
	 */
	public static Vector readIRBs(RandomAccessRO raf, Vector irbs) throws IOException {
		while (raf.getFilePointer() < raf.length()) {
			try {
				ImageResourceBlock irb = new ImageResourceBlock(raf);
				irbs.addElement(irb);
			} catch (IOException e) {
				break;
			}

		}
		return irbs;
	}

	/**
	 * Reads PSD file IRBs of specified size from specified offset
	 *
	 * @param raf     RandomAccessRO Psd file input stream
	 * @param start   long offset
	 * @param size    int size
	 * @param irbs    store read IRBs into this Vector
	 * @return Vector of IRBs read
	 * @throws IOException if the stream can't be positioned
	 */
	public static Vector readIRBs(RandomAccessRO raf, long start, int size, Vector irbs) throws IOException {
		raf.seek(start);
		while (raf.getFilePointer() < start + size) {
			try {
				irbs.addElement(new ImageResourceBlock(raf));
			} catch (IOException e) {
				break;
			}

		}
		return irbs;
	}

	public static Vector readIRBs(RandomAccessRO raf, int toRead, Vector irbs) throws IOException {
		int count = 0;
		while (raf.getFilePointer() < raf.length() && count < toRead) {
			try {
				ImageResourceBlock irb = new ImageResourceBlock(raf);
				irbs.addElement(irb);
				count += irb.getLength();
			} catch (IOException e) {
				Sys.err.println(new StringBuffer(decodedStrings[1]).append(count).toString());
				Sys.err.println(new StringBuffer(decodedStrings[0]).append(toRead).toString());
				break;
			}

		}
		return irbs;
	}

	/**
	 * Returns String[] with XML metadata
	 */
	public static String[] getXMP(PsdMetadataReader reader) {
		return getXMP(reader.imageResources);
	}

	public static String[] getXMP(ImageResourceBlock[] irbs) {
		return readXmpStrings(getIRBs(irbs, new int[]{XMP}));
	}

	public static String[] getXMP(Vector irbs) {
		return readXmpStrings(getIRBs(irbs, new int[]{XMP}));
	}

	private static String[] readXmpStrings(ImageResourceBlock[] irbs) {
		String[] out = new String[0];

		if (irbs != null && irbs.length > 0) {
			out = new String[irbs.length];
			int count = 0;
			for (int i = 0; i < irbs.length; i++) {
				byte[] bt = irbs[i].getData();
				try {
					// UTF-8 of any length
					out[count++] = new String(bt, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			if (count != out.length) {
				String[] trimmed = new String[count];
				System.arraycopy(out, 0, trimmed, 0, count);
				out = trimmed;
			}

		}
		return out;
	}

	/**
	 * Returns IRB image Thumbnail as ImgeProducer
	 *
	 * @param irbs  ImageResourceBlocks
	 * @param index index of thumbnail IRB
	 * @return ImageProducer
	 * @throws IOException if thumbnail can't be read
	 */
	public static ImageProducer getThumbnailSource(ImageResourceBlock[] irbs, int index) throws IOException {
		ImageResourceBlock[] ir = getIRBsWithThumbnails(irbs);
		if (ir != null && ir.length > 0) {
			return createThumbnailProducer(ir, index);
		} else {
			return null;
		}
	}

	/**
	 * Returns IRB image Thumbnail as ImgeProducer
	 *
	 * @param reader PsdMetadataReader - PSD file metadata
	 * @param index  index of thumbnail IRB
	 * @return ImageProducer
	 * @throws IOException if thumbnail can't be read
	 */
	public static ImageProducer getThumbnailSource(PsdMetadataReader reader, int index) throws IOException {
		return getThumbnailSource(reader.imageResources, index);
	}

	/**
	 * Returns IRB image Thumbnail as ImgeProducer
	 *
	 * @param irbs  ImageResourceBlocks
	 * @param index index of thumbnail IRB
	 * @return ImageProducer
	 * @throws IOException if thumbnail can't be read
	 */
	public static ImageProducer getThumbnailSource(Vector irbs, int index) throws IOException {
		ImageResourceBlock[] ir = getIRBsWithThumbnails(irbs);
		if (ir != null && ir.length > 0) {
			return createThumbnailProducer(ir, index);
		} else {
			return null;
		}
	}

	private static ImageProducer createThumbnailProducer(ImageResourceBlock[] ir, int index) throws IOException {
		byte[] data = ir[index].getData();
		InputStream src = new ByteArrayInputStream(data);
		ThumbnailResource tr = new ThumbnailResource(src, data.length);
		byte[] rawData = tr.getData();
		int dataFormat = tr.getDataFormat();
		if (dataFormat == 0) {
			int width = tr.getThumbnailWidth();
			int height = tr.getThumbnailHeight();
			int widthBytes = tr.getThumbnailWidthBytes();
			return new RawThumbnailProducer(width, height, widthBytes, rawData);

		} else if (dataFormat == 1) {
			JpegReader jpr = new JpegReader(rawData, 1);

			return jpr.getProducer(0);
		} else {
			throw new IOException(new StringBuffer(decodedStrings[2]).append(dataFormat).toString());
		}

	}

	/**
	 * Returns IRB image Thumbnail as ImageData object
	 *
	 * @param irbs  ImageResourceBlock[] PSD IRBs
	 * @param index int index
	 * @return ImageData
	 * @throws IOException if thumbnail can't be read
	 */
	public static ImageData getThumbnail(ImageResourceBlock[] irbs, int index) throws IOException {
		ImageResourceBlock[] ir = getIRBsWithThumbnails(irbs);
		if (ir != null && ir.length > 0) {
			return createThumbnailImage(ir, index);
		} else {
			return null;
		}
	}

	/**
	 * Returns IRB image Thumbnail as ImageData object
	 *
	 * @param reader PsdMetadataReader
	 * @param index  int index
	 * @return ImageData
	 * @throws IOException if thumbnail can't be read
	 */
	public static ImageData getThumbnail(PsdMetadataReader reader, int index) throws IOException {
		return getThumbnail(reader.imageResources, index);
	}

	/**
	 * Returns IRB image Thumbnail as ImageData object
	 *
	 * @param irbs  Vector PSD IRBs
	 * @param index int index
	 * @return ImageData
	 * @throws IOException if thumbnail can't be read
	 */
	public static ImageData getThumbnail(Vector irbs, int index) throws IOException {
		ImageResourceBlock[] ir = getIRBsWithThumbnails(irbs);
		if (ir != null && ir.length > 0) {
			return createThumbnailImage(ir, index);
		} else {
			return null;
		}
	}

	private static ImageData createThumbnailImage(ImageResourceBlock[] ir, int index) throws IOException {
		ImageData data = new ImageData();
		byte[] raw = ir[index].getData();
		InputStream src = new ByteArrayInputStream(raw);
		ThumbnailResource tr = new ThumbnailResource(src, raw.length);
		byte[] rawData = tr.getData();
		int dataFormat = tr.getDataFormat();

		if (dataFormat == 0) {
			data.width = tr.getThumbnailWidth();
			data.height = tr.getThumbnailHeight();
			int widthBytes = tr.getThumbnailWidthBytes();
			RawThumbnailProducer producer = new RawThumbnailProducer(data.width, data.height, widthBytes, rawData);
			data.buffer = producer.getAsArray();
			return data;

		} else if (dataFormat == 1) {
			JpegReader jpr = new JpegReader(rawData, 1);
			data.width = jpr.getWidth(0);
			data.height = jpr.getHeight(0);
			data.buffer = (int[]) jpr.getAsArray(0, true);
			return data;
		}
		return null;
	}
}
