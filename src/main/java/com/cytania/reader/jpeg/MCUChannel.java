package com.cytania.reader.jpeg;

import java.awt.Rectangle;

/**
 * MCUChannel is a MCUArray which holds CoefficientBlocks for a single color component
 * 
 * MCUChannel contains blocks that should be processed, rectangle "roi" describes them.
 * Roi maybe modified bei changing fields width, height, hSampling, vSampling and roi.
 * No one usually do it.
 *
 */
public class MCUChannel {

  /**
   * Indexed [blockRow][blockCol] in block units, sized blockRows x blockCols.
   */
  CoefficientBlock[][] blocks;
  /**
   * width and height count MCUs, while roi and the blocks array count blocks.
   */
  int width;
  int height;
  int hSampling;
  int vSampling;
  int blockRows;
  int blockCols;
  /**
   * Every add, multiply, invert and mirror step walks only the blocks inside this rectangle.
   */
  Rectangle roi = new Rectangle();

  /**
   * MCUChannel e dto 1:1 (e.g. Y, CB, CR of 4:1:1)
   */
  public MCUChannel(int width, int height) {
    this(width, height, 1, 1);
  }

  /**
   * sets a new MCUChannel
   * @param width number of blocks in a row
   * @param height number of blocks in a col
   * @param hSampling usually 1, 2, 4 (4:2:0)
   * @param vSampling usually 1, 2, 4 (4:2:0)
   */
  public MCUChannel(int width, int height, int hSampling, int vSampling) {
    this.width = width;
    this.height = height;
    this.hSampling = hSampling;
    this.vSampling = vSampling;
    // Block grid sizes are MCU counts times sampling. For example, width 10 with hSampling 2 gives
    // 20 block columns.
    blockCols = this.width * hSampling;
    blockRows = this.height * vSampling;
    blocks = new CoefficientBlock[blockRows][blockCols];
    // Starts with the roi covering every block. For example, 10x5 MCUs at 2x2 sampling gives roi
    // 0,0,20,10.
    setRoi(null);
  }

  /**
   * Gets the roi (region of interests).
   * 
   * Standard roi is a rectangle starting on 0,0 with width = this.width and height = this.height
   * this.width and this.height are mcu values (number of mcu's in a row, number of mcu's in a col)
   * roi has block values. To get the mcu values of roi you to divide by hSampling, vSampling  
   * @return the roi
   */
  public Rectangle getRoi() {
    // This is the live Rectangle, not a copy; changing it changes which blocks later operations
    // touch.
    return roi;
  }

  /**
   * sets the roi.
   * @param r roi. if r == null, then set 0,0, width, height
   */
  public void setRoi(Rectangle r) {
    if (r == null) {
      // A null rectangle resets the roi to the whole channel, using the current width and height.
      applyRoi(0, 0, width, height);
      return;
    }
    applyRoi(r.x, r.y, r.width, r.height);
  }

  /**
   * Sets the roi
   * @param x x
   * @param y y
   * @param w width
   * @param h height
   */
  public void setRoi(int x, int y, int w, int h) {
    applyRoi(x, y, w, h);
  }

  /**
   * Gets mcu at position row, col. mcu=mcu of MCUChannel
   */
  public int getMcu(int col, int row, short[][][] cm, int cmcol) {
    for (int r = 0; r < vSampling; r++) {
      for (int c = 0; c < hSampling; c++) {
        // The blocks of one MCU are visited row by row, hSampling per row and vSampling rows. At
        // 2x2 the order is (0,0), (0,1), (1,0), (1,1).
        CoefficientBlock b = blocks[row * vSampling + r][col * hSampling + c];
        // cm receives the block's own coefficient array, not a copy, so writes through cm change
        // this channel.
        cm[cmcol++] = b.coefficients;
      }
    }
    // The returned index is the next free slot in cm, advanced by hSampling * vSampling, so
    // several channels can fill one cm in turn.
    return cmcol;
  }

  /**
   * Sets mcu at position row, col. mcu=mcu of MCUChannel
   */
  public int setMcu(int col, int row, short[][][] cm, int xx) {
    for (int r = 0; r < vSampling; r++) {
      for (int c = 0; c < hSampling; c++) {
        // Reads cm in the same order getMcu writes it, so a getMcu/setMcu pair puts each array
        // back at its position.
        blocks[row * vSampling + r][col * hSampling + c] = new CoefficientBlock(cm[xx++]);
      }
    }
    return xx;
  }

  /**
   * Applys roi.
   * parameters are mcu values, not block values (values of this.roi are block values)
   * this.roi x = x * hSampling, etc.
   */
  private void applyRoi(int x, int y, int w, int h) {
    // The roi is stored in block units, so MCU values are scaled by the sampling factors. For
    // example, x=3 with hSampling 2 gives roi.x 6.
    this.roi.x = x * hSampling;
    this.roi.y = y * vSampling;
    this.roi.width = w * hSampling;
    this.roi.height = h * vSampling;
  }

  /**
   * adds toAdd to all values of all blocks of roi
   * @parameter toAdd e.g. -128 for level shift
   */
  public void add(int toAdd) {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        // For a level shift toAdd is e.g. -128, applied to every block in the roi.
        blocks[r][c].add(toAdd);
      }
    }
  }

  /**
   * adds toAdd to all values of all blocks of roi
   */
  public void add(short[][] toAdd) {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].add(toAdd);
      }
    }
  }

  /**
   * adds toAdd to all values of all blocks of roi
   */
  public void add2(short[][] toAdd) {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].add2(toAdd);
      }
    }
  }

  /**
   * multiplies all values of all blocks of roi
   */
  public void multiply(short[][] toMult) {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].multiply(toMult);
      }
    }
  }

  /**
   * Copies all values of all blocks of roi to position x, y.
   * Parameters are block parameters
   */
  public void copy(int x, int y, double factor) {
    //distance between this.roi and other
    int dx = x - roi.x;
    int dy = y - roi.y;
    int w = roi.width;
    int h = roi.height;
    if(x + w > blockCols) {
      w = blockCols - x;
    }
    if(y + h > blockRows) {
      h = blockRows - y;
    }
    Rectangle other = new Rectangle(x, y, w, h);
    Rectangle intersection = other.intersects(roi) ? other.intersection(roi) : new Rectangle();
    // the blocks of roi that the copy overwrites, as they were before
    CoefficientBlock[][] copy = new CoefficientBlock[intersection.height][intersection.width];
    for (int r = 0; r < copy.length; r++) {
      for (int c = 0; c < intersection.width; c++) {
        copy[r][c] = new CoefficientBlock(new short[8][8]);
        copy[r][c].add(blocks[intersection.y + r][intersection.x + c].coefficients);
      }
    }
    for (int r = roi.y; r < (roi.y + h); r++) {
      for (int c = roi.x; c < (roi.x + w); c++) {
        CoefficientBlock source = intersection.contains(c, r) ? copy[r - intersection.y][c - intersection.x] : blocks[r][c];
        blocks[r + dy][c + dx].add(source.coefficients, factor);
      }
    }
  }

  /**
   * sets all blocks of roi to black
   */
  public void setToBlack() {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].setToBlack();
      }
    }
  }

  /**
   * multiplies all values of all blocks of roi
   */
  public void multiply(double toMult) {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].multiply(toMult);
      }
    }
  }

  /**
   * inverts all blocks of roi
   */
  public void invert() {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].invert();
      }
    }
  }

  private void verticalMirrorBlocks() {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].verticalMirror();
      }
    }
  }

  private void horizontalMirrorBlocks() {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].horizontalMirror();
      }
    }
  }

  private void mirrorTLBRBlocks() {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].mirrorTLBR();
      }
    }
  }

  private void mirrorTRBLBlocks() {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].mirrorTRBL();
      }
    }
  }

  private void rotate90Blocks() {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].rotate90();
      }
    }
  }

  private void rotate180Blocks() {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].rotate180();
      }
    }
  }

  private void rotate270Blocks() {
    for (int r = roi.y; r < (roi.y + roi.height); r++) {
      for (int c = roi.x; c < (roi.x + roi.width); c++) {
        blocks[r][c].rotate270();
      }
    }
  }

  /**
   * Horizontal mirror (left <-> right)
   * <code>1 0 * 1  0  0 * 0</code>
   * <code>2 0 * 0  0  0 * 1</code>
   */
  public void horizontaMirror() {
    int endRow = roi.y + roi.height;
    int endCol = roi.x + roi.width;
    int halfCols = roi.x + roi.width / 2;
    for (int r = roi.y; r < endRow; r++) {
      // Each column left of halfCols is swapped with its mirror column roi.x + endCol - (c + 1). Stopping
      // at the half keeps a pair from being swapped twice and restored. With an odd count the
      // middle column stays in place.
      for (int c = roi.x; c < halfCols; c++) {
        CoefficientBlock b1 = blocks[r][c];
        CoefficientBlock b2 = blocks[r][roi.x + endCol - (c + 1)];
        blocks[r][c] = b2;
        blocks[r][roi.x + endCol - (c + 1)] = b1;
      }
    }
    // Swapping block positions alone does not mirror the picture; each block's contents must be
    // mirrored as well.
    horizontalMirrorBlocks();
  }

  /**
   * Vertical mirror (top <-> bottom)
   * <code>2 3 * 4 5 * 6 7</code>
   * <code>0 1 * 0 0 * 0 0</code>
   */
  public void verticalMirror() {
    int endCol = roi.x + roi.width;
    int endRow = roi.y + roi.height;
    int halfRows = roi.y + roi.height / 2;
    // Only the upper half of the rows is walked, so each row pair is swapped once. With an odd
    // count the middle row stays put.
    for (int r = roi.y; r < halfRows; r++) {
      for (int c = roi.x; c < endCol; c++) {
        CoefficientBlock b1 = blocks[r][c];
        CoefficientBlock b2 = blocks[roi.y + endRow - (r + 1)][c];
        blocks[r][c] = b2;
        blocks[roi.y + endRow - (r + 1)][c] = b1;
      }
    }
    // As with the horizontal case, the content of each block is mirrored after the rows are
    // swapped.
    verticalMirrorBlocks();
  }

  public void diagonalMirrorTLBR2() {
    rotate90();
    horizontaMirror();
  }

  public void diagonalMirrorBLTR2() {
    rotate90();
    verticalMirror();
  }

  public void diagonalMirrorTLBR() {
    int endCol = roi.width;
    int endRow = roi.height;
    CoefficientBlock[][] transposed = new CoefficientBlock[endCol][endRow];
    for (int r = 0; r < endRow; r++) {
      for (int c = 0; c < endCol; c++) {
        CoefficientBlock coeff = blocks[roi.y + r][roi.x + c];
        if (transposed[c][r] == null) {//dont overwrite already transposed coeffs
          transposed[c][r] = coeff;
        }
      }
    }
    putTransposed(transposed);
    mirrorTLBRBlocks();
  }

  /**
   * Transpose TRBL (left top <-> right bottom) 
   * * * 1 * * * 0 * * * 0 * 
   * * 0 6 * * * 2 * * * 0 * 
   * * 0 7 * * * 3 * * * 0 * 
   * 1 2 3 * * * 4 * * * 0 *
   * 
   * * * * * * * * * * * 0 *
   * * * * * * * * * * * 0 * 
   * * * * * * * * * * * 0 * 
   * * * * * * * * * * * 0 *
   */
  public void diagonalMirrorTRBL() {
    int endCol = roi.width;
    int endRow = roi.height;
    CoefficientBlock[][] transposed = new CoefficientBlock[endCol][endRow];
    for (int r = 0; r < endRow; r++) {//0
      for (int c = 0; c < endCol; c++) {//1
        CoefficientBlock coeff = blocks[roi.y + endRow - 1 - r][roi.x + endCol - 1 - c];
        if (transposed[c][r] == null) {//dont overwrite already transposed coeffs
          transposed[c][r] = coeff;
        }
      }
    }
    putTransposed(transposed);
    mirrorTRBLBlocks();
  }

  /**
   * Transpose BLTR (transpose+vertical mirror)
   * * * 4 * * * 5 * * * 6 * 
   * * 0 9 * * * 1 * * * 2 * 
   * * 0 A * * * 2 * * * 3 * 
   * 0 1 2 * * * 3 * * * 7 *
   * 
   * * * * * * * * * * * 8 *
   * * * * * * * * * * * 9 * 
   * * * * * * * * * * * A * 
   * * * * * * * * * * * B *
   */
  public void diagonalMirrorBLTR() {
    // This is built from a 90 degree rotation followed by a vertical mirror. Each step also
    // transforms the block contents, so running them in the other order can give a different
    // result.
    rotate90();
    verticalMirror();
  }

  public void rotate90() {
    // clockwise: row r of the result is column r of the roi, read bottom up
    CoefficientBlock[][] rotated = new CoefficientBlock[roi.width][roi.height];
    for (int c = 0; c < roi.height; c++) {
      for (int r = 0; r < roi.width; r++) {
        CoefficientBlock b2 = blocks[roi.y + roi.height - 1 - c][roi.x + r];
        rotated[r][c] = b2;
      }
    }
    putTransposed(rotated);
    // After the positions are moved, each block's contents are rotated too.
    rotate90Blocks();
  }

  public void rotate180() {
    CoefficientBlock[][] rotated = new CoefficientBlock[roi.height][roi.width];
    for (int c = 0; c < roi.width; c++) {
      for (int r = 0; r < roi.height; r++) {
        rotated[r][c] = blocks[roi.y + roi.height - 1 - r][roi.x + roi.width - 1 - c];
      }
    }
    for (int r = 0; r < roi.height; r++) {
      for (int c = 0; c < roi.width; c++) {
        blocks[roi.y + r][roi.x + c] = rotated[r][c];
      }
    }
    rotate180Blocks();
  }

  public void rotate270() {
    // counter-clockwise: row r of the result is column width - 1 - r of the roi, read top down
    CoefficientBlock[][] rotated = new CoefficientBlock[roi.width][roi.height];
    for (int c = 0; c < roi.height; c++) {
      for (int r = 0; r < roi.width; r++) {
        CoefficientBlock b2 = blocks[roi.y + c][roi.x + roi.width - 1 - r];
        rotated[r][c] = b2;
      }
    }
    putTransposed(rotated);
    rotate270Blocks();
  }

  /**
   * Puts the turned or transposed roi, indexed [row][col], back at the roi's
   * top left corner; the roi takes its swapped size. Where the roi is the whole
   * channel, the channel's rows and columns are swapped with it. Else the blocks
   * that the turned roi comes to cover outside the old one move, transposed about
   * that corner, into the cells of the old roi that it leaves; a turned roi that
   * would reach outside the channel is refused before any block moves.
   */
  private void putTransposed(CoefficientBlock[][] moved) {
    if (roi.x == 0 && roi.y == 0 && roi.width == blockCols && roi.height == blockRows) {
      blocks = new CoefficientBlock[blockCols][blockRows];
      blockCols = blockRows;
      blockRows = blocks.length;
      //width, height and the sampling factors are swapped after rotation
      int w = width;
      width = height;
      height = w;
      w = hSampling;
      hSampling = vSampling;
      vSampling = w;
    } else if (roi.x + roi.height > blockCols || roi.y + roi.width > blockRows) {
      throw new IllegalStateException("the turned roi " + roi + " leaves the channel");
    } else {
      for (int r = 0; r < roi.width; r++) {
        for (int c = 0; c < roi.height; c++) {
          if (c >= roi.width || r >= roi.height) {
            blocks[roi.y + c][roi.x + r] = blocks[roi.y + r][roi.x + c];
          }
        }
      }
    }
    int w = roi.width;
    roi.width = roi.height;
    roi.height = w;
    for (int r = 0; r < roi.height; r++) {
      for (int c = 0; c < roi.width; c++) {
        blocks[roi.y + r][roi.x + c] = moved[r][c];
      }
    }
  }
}
