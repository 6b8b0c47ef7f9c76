/*
 * Rebuilds a full image from an Adam7-interlaced pixel stream. The stream holds seven passes, each
 * a sub-image on its own column and row grid. deinterlace walks the passes in order and opens a
 * fresh UnfilterInputStream over the same input for each non-empty pass. It asks the PixelReader
 * for one pixel per grid cell and stores it at its true position in a row-major int array.
 */
package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

class Adam7Deinterlacer {
  int width;
  int height;
  int bitsPerPixel;
  int scanlineBytes;

  public Adam7Deinterlacer(int bitsPerPixel, int width, int height, int scanlineBytes) {
    this.bitsPerPixel = bitsPerPixel;
    this.height = height;
    this.width = width;
    this.scanlineBytes = scanlineBytes;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  int[] deinterlace(InputStream in, PixelReader reader) throws IOException {
    int width = getWidth();
    int height = getHeight();

    // The long multiply keeps a huge width*height from wrapping before it is compared, so the
    // array allocation below cannot get a negative or truncated size.
    if (width < 0 || height < 0 || (long) width * height > Integer.MAX_VALUE) {
      throw new IOException("Invalid image size: " + width + "x" + height);
    }

    if (bitsPerPixel < 0) {
      throw new IOException("Invalid row length");
    }

    int[] img = new int[width * height];
    // each pass: first column, first row, column step, row step
    int[][] passes = { { 0, 0, 8, 8 }, { 4, 0, 8, 8 }, { 0, 4, 4, 8 }, { 2, 0, 4, 4 }, { 0, 2, 2, 4 },
        { 1, 0, 2, 2 }, { 0, 1, 1, 2 } };
    for (int[] pass : passes) {
      // This is a ceiling division of the columns left after the start offset. For width 10 and
      // pass {4,0,8,8}, (10-4+7)/8 = 1, so only column 4 is used.
      int pw = (width - pass[0] + pass[2] - 1) / pass[2];
      int ph = (height - pass[1] + pass[3] - 1) / pass[3];
      if (pw <= 0 || ph <= 0) {
        continue;
      }
      // Row bytes round pw*bitsPerPixel up to whole bytes, plus one.
      UnfilterInputStream rows = new UnfilterInputStream(in, bitsPerPixel, (int) (((long) pw * bitsPerPixel + 7) / 8) + 1);
      for (int j = 0; j < ph; j++) {
        // The reader is reset at each row start.
        reader.reset();
        int y = pass[1] + j * pass[3];
        for (int i = 0; i < pw; i++) {
          img[y * width + pass[0] + i * pass[2]] = reader.readPixel(rows);
        }
      }
    }
    return img;
  }
}
