/*
 * Copies a byte stream through a ByteReader, writing each non-negative value it returns until it
 * returns a negative one. If a read or write throws an IOException, the stream overload prints a
 * label and its count of read attempts, then rethrows. The constructor applies the stream overload
 * to two files and closes both streams once copying finishes.
 */
package com.cytania.reader.jpeg;

import com.cytania.uio.Sys;
import com.cytania.uio.io.IOutils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilterAppN {
	/**
	 * The sixteen consecutive codes 0xE0–0xEF, which make up the JPEG APP0–APP15 marker range.
	 */
	public static final int[] markers = new int[] { 224, 225, 226, 227,
			228, 229, 230, 231, 232, 233, 234, 235, 236,
			237, 238, 239 };

	private static String label;
	static {
		char ac[] = "".toCharArray();
		for (int i = 0; i < ac.length; i++)
			ac[i] = (char) (ac[i] ^ getKey(i % 5));

		label = (new String(ac)).intern();
	}

	public FilterAppN(File in, File out) throws IOException {
		FileInputStream fis = new FileInputStream(in);
		FileOutputStream fos = new FileOutputStream(out);
		filterData(fis, fos);
		IOutils.closeStream(fos);
		IOutils.closeStream(fis);
	}

	public static void filterData(InputStream in, OutputStream out) throws IOException {
		ByteReader reader = new ByteReader(in);
		int cnt = 0;
		int val = 0;
		try {
			do {
				if (val < 0)
					break;
				// cnt is incremented before each read, so it also counts the read that ended the
				// copy or failed.
				cnt++;
				val = reader.read();
				if (val >= 0)
					out.write(val);
			} while (true);
		} catch (IOException e) {
			Sys.out.println(label + cnt);
			throw e;
		}
	}

	/**
	 * Unlike the stream overload, this one lets exceptions propagate without printing anything.
	 */
	public static byte[] filterData(byte[] data) throws IOException {
		ByteReader reader = new ByteReader(new ByteArrayInputStream(data));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int val;
		do {
			val = reader.read();
			if (val < 0)
				break;
			bos.write(val);
		} while (true);
		return bos.toByteArray();
	}

	private static int getKey(int i) {
		switch (i) {
		case 0:
			return 78;

		case 1:
			return 84;

		case 2:
			return 31;

		case 3:
			return 71;

		case 4:
			return 39;
		}
		return 0;
	}
}
