/*
 * Splits a chunk's data into keywords separated by zero bytes and serves them by index. Only the
 * constructor that reads from a source does the split. A chunk built from an existing byte array
 * keeps the empty default and reports zero keywords.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class nEEDchunk extends AbstractChunk
{
	public static final String NAME = decode("");

	// feature keywords

	String[] keywords = new String[0];

	// XOR-decodes the stored text
	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 113; break;
				case 1: key = 99; break;
				case 2: key = 112; break;
				case 3: key = 84; break;
				default: key = 25; break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

	public nEEDchunk(int type, byte[] data, long checksum)
	{
		super(type, data, checksum);
	}

	public nEEDchunk(int type, RandomAccessRO source, long filePointer, int dataLength)
			throws IOException
	{
		super(type, source, filePointer, dataLength);
		fillData();
		parseKeywords();

	}

	/**
	 * Counts the zero bytes first to size both arrays, since n separators give n+1 keywords. Empty
	 * data gives one empty keyword, and a trailing zero adds a final empty keyword.
	 */
	private void parseKeywords()
	{
		int keywordCount = 0;
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] == 0)
			{
				keywordCount++;
			}
		}
		// separator positions, bounded by -1 and data.length
		int idx[] = new int[keywordCount + 2];
		idx[0] = -1;
		idx[idx.length - 1] = data.length;
		for (int i = 0, k = 1; i < data.length; i++)
		{
			if (data[i] == 0)
			{
				idx[k] = i;
				k++;
			}
		}
		keywords = new String[keywordCount + 1];
		for (int i = 0; i < keywords.length; i++)
		{
			// Each keyword is the bytes strictly between two neighbouring separator positions;
			// e.g. data "ab\0c" gives idx [-1, 2, 4] and keywords "ab" and "c", decoded with the
			// platform default charset.
			String keyword = new String(data, idx[i] + 1, idx[i + 1] - idx[i] - 1);
			keywords[i] = keyword;
		}
	}

	/**
	 * returns keyword count
	 * 
	 * @return number of keywords
	 */
	public int getKeywordCount()
	{
		return keywords.length;
	}

	/**
	 * returns keyword at position <tt>idx</tt>
	 * 
	 * @param idx keyword index
	 * @return keyword
	 */
	public String getKeyword(int idx)
	{
		return keywords[idx];
	}

}
