/*
 * Transforms an 8x8 DCT coefficient block so that it decodes to the flipped, transposed or rotated
 * picture, working on the coefficients alone. A transpose swaps the u and v indices. A flip
 * negates each coefficient whose frequency along the flipped axis is odd. Each method fills dst
 * and returns it.
 */
package com.cytania.reader.jpeg;

/**
 * Lossless transforms of an 8x8 block of DCT coefficients, laid out as
 * [v][u]. horizontalMirror, verticalMirror and rotate180 may take the same
 * array as src and dst.
 */
public class DCTUtils {

	/**
	 * 1 for even n and -1 for odd: sign(3) is -1.
	 */
	private static int sign(int n) {
		return (n & 1) == 0 ? 1 : -1;
	}

	public static short[][] horizontalMirror(short[][] src, short[][] dst) {
		for (int v = 0; v < 8; v++)
			for (int u = 0; u < 8; u++)
				dst[v][u] = (short) (sign(u) * src[v][u]);
		return dst;
	}

	public static short[][] verticalMirror(short[][] src, short[][] dst) {
		for (int v = 0; v < 8; v++)
			for (int u = 0; u < 8; u++)
				dst[v][u] = (short) (sign(v) * src[v][u]);
		return dst;
	}

	/**
	 * Writes dst[v][u] from src[u][v], so src and dst must be different arrays here and in every
	 * other method that swaps u and v.
	 */
	public static short[][] diagonalMirrorTLBR(short[][] src, short[][] dst) {
		for (int v = 0; v < 8; v++)
			for (int u = 0; u < 8; u++)
				dst[v][u] = src[u][v];
		return dst;
	}

	public static short[][] diagonalMirrorTRBL(short[][] src, short[][] dst) {
		for (int v = 0; v < 8; v++)
			for (int u = 0; u < 8; u++)
				dst[v][u] = (short) (sign(u + v) * src[u][v]);
		return dst;
	}

	/**
	 * Turns the block clockwise.
	 */
	public static short[][] rotate90(short[][] src, short[][] dst) {
		// Transposes, then negates the odd u columns: dst[0][1] = -src[1][0].
		for (int v = 0; v < 8; v++)
			for (int u = 0; u < 8; u++)
				dst[v][u] = (short) (sign(u) * src[u][v]);
		return dst;
	}

	public static short[][] rotate180(short[][] src, short[][] dst) {
		for (int v = 0; v < 8; v++)
			for (int u = 0; u < 8; u++)
				dst[v][u] = (short) (sign(u + v) * src[v][u]);
		return dst;
	}

	public static short[][] rotate270(short[][] src, short[][] dst) {
		for (int v = 0; v < 8; v++)
			for (int u = 0; u < 8; u++)
				dst[v][u] = (short) (sign(v) * src[u][v]);
		return dst;
	}
}
