/*
 * Decodes an 8×8 block of DCT coefficients into level-shifted samples. Each public method runs
 * idct1d over the eight rows into the block array, then over its columns, dividing each result by
 * 4, adding 128 and rounding. The speed variants keep only the top-left size×size samples, while
 * the quality variants fold all 64 samples into result[x/reduce][k/reduce]. All intermediate
 * values live in per-instance arrays, so concurrent calls on one instance overwrite each other's
 * data.
 */
package com.cytania.reader.jpeg;

public class FastIDTC {
	double work[];
	double block[][];

	/**
	 * Per-frequency divisors applied to the inputs before the butterflies: norm[i] = 2·cos(iπ/16),
	 * except that norm[0] is replaced as set below.
	 */
	static double norm[];
	double[] inBuf;
	double[] outBuf;

	public FastIDTC() {
		work = new double[8];
		block = new double[8][8];
		inBuf = new double[8];
		outBuf = new double[8];
	}

	static {
		norm = new double[8];

		for (int i = 0; i < 8; i++) {
			norm[i] = 2d * Math.cos((Math.PI * i) / 16d);
		}
		// 2·cos(0) = 2, halved and multiplied by √2 gives √2 ≈ 1.414, so a lone DC input v yields
		// v/√2 at all eight outputs.
		norm[0] = norm[0] / 2d * Math.sqrt(2d);
	}

	static final double cosPi4 = Math.cos(Math.PI / 4d);

	static final double cosDiffB = Math.cos(Math.PI / 8d) - Math.cos((3 * Math.PI) / 8d);

	static final double cosQuarterPi = Math.cos(Math.PI / 4d);

	static final double cosSumA = Math.cos(Math.PI / 8d) + Math.cos((3d * Math.PI) / 8d);

	static final double cos3Pi8 = Math.cos((3d * Math.PI) / 8d);

	/**
	 * Fast 8-point inverse DCT; the result is written into out.
	 */
	double[] idct1d(double[] in, double[] out) {
		// The input array is read only in this loop, before any write to out, so in and out may be
		// the same array.
		for (int i = 0; i < 8; i++)
			work[i] = in[i] / norm[i];

		double d = work[5] - work[3];
		double d1 = work[1] + work[7];
		double d2 = work[1] - work[7];
		double d3 = work[5] + work[3];
		work[5] = d;
		work[1] = d1;
		work[7] = d2;
		work[3] = d3;
		d = work[2] - work[6];
		d1 = work[2] + work[6];
		work[2] = d;
		work[6] = d1;
		d = work[1] - work[3];
		d1 = work[1] + work[3];
		work[1] = d;
		work[3] = d1;
		work[2] *= cosPi4;
		d2 = -cos3Pi8 * (work[5] + work[7]);
		work[5] = -cosDiffB * work[5] + d2;
		work[1] *= cosQuarterPi;
		work[7] = cosSumA * work[7] + d2;
		d = work[0] + work[4];
		d1 = work[0] - work[4];
		work[0] = d;
		work[4] = d1;
		work[6] = work[2] + work[6];
		d = work[0] + work[6];
		d1 = work[2] + work[4];
		d2 = work[4] - work[2];
		d3 = work[0] - work[6];
		work[0] = d;
		work[4] = d1;
		work[2] = d2;
		work[6] = d3;
		work[3] += work[7];
		work[7] += work[1];
		work[1] -= work[5];
		work[5] = -work[5];
		out[0] = work[0] + work[3];
		out[1] = work[4] + work[7];
		out[2] = work[2] + work[1];
		out[3] = work[6] + work[5];
		out[4] = work[6] - work[5];
		out[5] = work[2] - work[1];
		out[6] = work[4] - work[7];
		out[7] = work[0] - work[3];
		return out;
	}

	/**
	 * Result rows are indexed by input column: result[x][y] holds the sample at block row y,
	 * column x. Worked example: a block whose only nonzero entry is block[0][0] = 80 gives 56.57
	 * along row 0, then 40 for every column sample, and 40/4 + 128 + 0.5 = 138.5 casts to 138.
	 */
	public short[][] idct2dSpeed(short block[][], short result[][], int reduce) {
		int x, y;
		double in[] = inBuf;
		double rows[][] = this.block;
		double out[] = outBuf;

		// Integer division, so reduce 2 gives 4 and reduce 3 gives 2; reduce 0 throws
		// ArithmeticException, and reduce above 8 gives 0, leaving result untouched.
		int size = 8 / reduce;

		// rows
		for (x = 0; x < 8; x++) {
			for (y = 0; y < 8; y++)
				in[y] = block[x][y];
			out = idct1d(in, out);
			for (y = 0; y < 8; y++)
				rows[x][y] = out[y];
		}

		// columns: all 8 inputs, only the first size outputs are used
		for (x = 0; x < size; x++) {
			for (y = 0; y < 8; y++)
				in[y] = rows[y][x];
			out = idct1d(in, out);
			for (y = 0; y < size; y++)
				result[x][y] = (short) (128D + (out[y] / 4D) + 0.5D);
		}
		return result;
	}

	/**
	 * Same steps as the short overload; each value still passes through a short cast before it is
	 * stored as an int.
	 */
	public int[][] idct2dSpeed(int block[][], int result[][], int reduce) {
		int x, y;
		double in[] = inBuf;
		double rows[][] = this.block;
		double out[] = outBuf;

		int size = 8 / reduce;

		// rows
		for (x = 0; x < 8; x++) {
			for (y = 0; y < 8; y++)
				in[y] = block[x][y];
			out = idct1d(in, out);
			for (y = 0; y < 8; y++)
				rows[x][y] = out[y];
		}

		// columns: all 8 inputs, only the first size outputs are used
		for (x = 0; x < size; x++) {
			for (y = 0; y < 8; y++)
				in[y] = rows[y][x];
			out = idct1d(in, out);
			for (y = 0; y < size; y++)
				result[x][y] = (short) (128D + (out[y] / 4D) + 0.5D);
		}
		return result;
	}

	public short[][] idct2dQuality(short block[][], short result[][], int reduce) {
		int x, y, k;
		double in[] = inBuf;
		double rows[][] = this.block;
		double out[] = outBuf;

		// rows
		for (x = 0; x < 8; x++) {
			for (y = 0; y < 8; y++)
				in[y] = block[x][y];
			out = idct1d(in, out);
			for (y = 0; y < 8; y++)
				rows[x][y] = out[y];
		}

		// columns; samples of one reduce x reduce cell share an output pixel, the last one wins
		for (x = 0; x < 8; x++) {
			for (y = 0; y < 8; y++)
				in[y] = rows[y][x];
			out = idct1d(in, out);
			// With reduce 2, result[0][0] ends up holding the sample at x=1, k=1, because that
			// pair is visited last among those that map to it; result needs 7/reduce + 1 entries
			// in each dimension.
			for (k = 0; k < 8; k++)
				result[x / reduce][k / reduce] = (short) (128D + (out[k] / 4D) + 0.5D);
		}

		return result;
	}
	
	public int[][] idct2dQuality(int block[][], int result[][], int reduce) {
		int x, y, k;
		double in[] = inBuf;
		double rows[][] = this.block;
		double out[] = outBuf;

		// rows
		for (x = 0; x < 8; x++) {
			for (y = 0; y < 8; y++)
				in[y] = block[x][y];
			out = idct1d(in, out);
			for (y = 0; y < 8; y++)
				rows[x][y] = out[y];
		}

		// columns; samples of one reduce x reduce cell share an output pixel, the last one wins
		for (x = 0; x < 8; x++) {
			for (y = 0; y < 8; y++)
				in[y] = rows[y][x];
			out = idct1d(in, out);
			for (k = 0; k < 8; k++)
				result[x / reduce][k / reduce] = (short) (128D + (out[k] / 4D) + 0.5D);
		}

		return result;
	}
}
