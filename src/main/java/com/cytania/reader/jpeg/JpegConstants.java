package com.cytania.reader.jpeg;

import com.cytania.reader.jfif.JFIFConstants;

public interface JpegConstants extends JFIFConstants {

	/// Markers
	/**
	 * Define Huffman table
	 */
	public static final int DHT = 0xc4;

	/**
	 * Define arithmetic table
	 */
	public static final int DAC = 0xcc;

	public static final int RST0 = 0xd0;

	public static final int RST1 = 0xd1;

	public static final int RST2 = 0xd2;

	public static final int RST3 = 0xd3;

	public static final int RST4 = 0xd4;

	public static final int RST5 = 0xd5;

	public static final int RST6 = 0xd6;

	public static final int RST7 = 0xd7;

	/**
	 * Start of scan
	 */
	public static final int SOS = 0xda;

	/**
	 * Define quantization table
	 */
	public static final int DQT = 0xdb;

	/**
	 * Define number of lines
	 */
	public static final int DNL = 0xdc;

	/**
	 * Define restart interval
	 */
	public static final int DRI = 0xdd;

	/**
	 * Define hierarchical progression
	 */
	public static final int DHP = 0xde;

	/**
	 * Comment
	 */
	public static final int COM = 0xfe;

}
