package com.cytania.reader.jfif;

import com.cytania.reader.psd.ImageResourceBlock;
import com.cytania.reader.psd.PSDutils;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * One APP13 segment: the Photoshop 3.0 identifier and its image resource
 * blocks. Read from the stream's position, which is left at its end.
 */
class JFIFApp13Data {
	private Vector irbs = new Vector();

	JFIFApp13Data(RandomAccessRO ro) throws IOException {
		long start = ro.getFilePointer();
		if (ro.readUnsignedShort() != 0xFFED) {
			throw new IOException("not an APP13 segment");
		}
		int length = ro.readUnsignedShort();
		byte[] identifier = new byte[JFIFApp13.IDENTIFIER.length];
		ro.readFully(identifier);
		if (!Arrays.equals(identifier, JFIFApp13.IDENTIFIER)) {
			throw new IOException("not a Photoshop 3.0 segment");
		}
		PSDutils.readIRBs(ro, ro.getFilePointer(), length - 16, irbs);
		ro.seek(start + 2 + length);
	}

	int getIRBCount() {
		return irbs.size();
	}

	ImageResourceBlock getIRB(int i) {
		return (ImageResourceBlock) irbs.elementAt(i);
	}
}
