package com.cytania.reader.png;

class RowFilters {
  public static final int NONE = 0;
  public static final int SUB = 1;
  public static final int UP = 2;
  public static final int AVERAGE = 3;
  public static final int PAETH = 4;

  /**
   * Filter 1 is Sub
   * 
   * <pre>
   * Scanline [1] 1 2 3 4 5
   * Row       1 1 1 1 1
   *        ----------------
   * Sum Sub   1 2 3 4 5
   * </pre>
   */
  static void unfilterSub(byte[] row, int bpp) {
    for (int i = bpp; i < row.length; i++) {
      row[i] += row[i - bpp];
    }
  }

  /**
   * Filter 2 is Up
   * 
   * <pre>
   * Scanline [2] 1 2 3 4 5
   * Row       2 2 2 2 2
   *        ----------------
   * Sum Up   3 4 5 6 7
   * </pre>
   */
  static void unfilterUp(byte[] row, byte[] prevRow) {
    for (int i = 0; i < row.length; i++) {
      row[i] += prevRow[i];
    }
  }

  /**
   * Filter 3 is AVERAGE
   * 
   * <pre>
   * Scanline [3] 1 2 3 4 5
   * Average   1 2 2 3 4
   *        ----------------
   * Sum AVRG  2 4 5 7 9
   * </pre>
   */
  static void unfilterAverage(byte[] row, byte[] prevRow, int bpp) {
    for (int i = 0; i < bpp; i++) {
      row[i] = (byte) ((row[i] & 0xFF) + (prevRow[i] & 0xFF) / 2); // first pixel use only value from prev. line
    }
    for (int j = bpp; j < row.length; j++) {
      row[j] = (byte) ((row[j] & 0xFF) + ((row[j - bpp] & 0xFF) + (prevRow[j] & 0xFF)) / 2);
    }
  }

  /**
   * Filter 4 is PAETH
   */
  static void unfilterPaeth(byte[] row, byte[] prevRow, int bpp) {
    for (int i = 0; i < bpp; i++) { // first pixel per scanline
      row[i] = (byte) ((row[i] & 0xFF) + (prevRow[i] & 0xFF));
    }
    for (int j = bpp; j < row.length; j++) {
      row[j] = (byte) ((row[j] & 0xFF) + paethPredictor(row[j - bpp] & 0xFF, prevRow[j] & 0xFF, prevRow[j
          - bpp] & 0xFF));
    }
  }

  /**
   * Paeth predictor algorithm
   */
  static int paethPredictor(int a, int b, int c) {
    int p = a + b - c;
    int pa = Math.abs(p - a);
    int pb = Math.abs(p - b);
    int pc = Math.abs(p - c);

    if (pa <= pb && pa <= pc)
      return a;
    else if (pb <= pc)
      return b;
    else
      return c;
  }
}
