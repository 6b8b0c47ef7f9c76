package com.cytania.reader.png;

import com.cytania.uio.buffer.Buffer;

public interface PNGchunk extends  Buffer {

	// bits in typebyte
	int CRITICAL_MASK = 1 << 29;
	int PUBLIC_MASK = 1 << 21;
	int RESERVED_MASK = 1 << 13;
	int SAVE_TO_COPY_MASK = 1 << 5;

	int TYPE_MASK = ((1 << 29) | (1 << 21) | (1 << 13) | (1 << 5));

	// colortypes
	int GRAYSCALE = 0;
	int COLOR = 2;
	int PALETTE = 3;
	int HAS_ALPHA = 4;

	public int IHDR = 0x49484452;
	public int PLTE = 0x504c5445;
	public int IDAT = 0x49444154;
	public int IEND = 0x49454e44;
	public int cHRM = 0x6348524d;
	public int gAMA = 0x67414d41;
	public int iCCP = 0x69434350;
	public int sBIT = 0x73424954;
	public int sRGB = 0x73524742;
	public int bKGD = 0x624b4744;
	public int hIST = 0x68495354;
	public int tRNS = 0x74524e53;
	public int pHYs = 0x70485973;
	public int sPLT = 0x73504c54;
	public int tIME = 0x74494d45;
	public int tEXt = 0x74455874;
	public int iTXt = 0x69545874;
	public int zTXt = 0x7a545874;
	public int tXMP = 0x74584d50;

	// MNG chunks
	public static final int JHDR = 0x4a484452;
	public static final int JDAT = 0x4a444154;
	public static final int JDAA = 0x4a444141;
	public static final int JSEP = 0x4a534550;
	
	public static final int BACK = 0x4241434B; // Background color
	public static final int BASI = 0x42415349; // Basic object
	public static final int CLIP = 0x434C4950; // Clipping field
	public static final int CLON = 0x434C4F4E; // Clone object
	public static final int DBYK = 0x4442594B; // Object keyword
	public static final int DEFI = 0x44454649; // Define object
	public static final int DHDR = 0x44484452; // Display header
	public static final int DISC = 0x44495343; // Discontinue from view
	public static final int DROP = 0x44524F50; // Drop object
	public static final int ENDL = 0x454E444C; // End of loop
	public static final int FRAM = 0x4652414D; // Frame delay
	public static final int IJNG = 0x494A4E47; // JPEG in simple stream
	public static final int IPNG = 0x49504E47; // PNG in simple stream
	public static final int LOOP = 0x4C4F4F50; // Loop
	public static final int MAGN = 0x4D41474E; // Magnify
	public static final int MEND = 0x4D454E44; // MNG end
	public static final int MHDR = 0x4D484452; // MNG header
	public static final int MOVE = 0x4D4F5645; // Move view
	public static final int ORDR = 0x4F524452; // Object order
	public static final int PAST = 0x50415354; // Paste object
	public static final int PPLT = 0x50504C54; // Partial palette
	public static final int PROM = 0x50524F4D; // Promote color depth
	public static final int SAVE = 0x53415645; // Save off-screen canvas
	public static final int SEEK = 0x5345454B; // Seek
	public static final int SHOW = 0x53484F57; // Show frames stored off-screen
	public static final int TERM = 0x5445524D; // Animation termination

	// MNG private
	public static final int eXPI = 0x65585049;
	public static final int fPRI = 0x66505249;
	public static final int nEED = 0x6E454544;
	public static final int pHYg = 0x70485967; // Pixel size for whole image

	int getType();

	String getTypeAsString();

	boolean isCritical();

	boolean isPublic();

	boolean isSaveToCopy();
}
