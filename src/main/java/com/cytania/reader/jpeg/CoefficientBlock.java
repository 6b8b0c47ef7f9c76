/*
 * Wraps one block's coefficient array and changes it in place: mirrors and rotations through
 * DCTUtils, plus sign flips, zeroing, sums, blends and scaling. Plain mirrors and rotate180 use
 * the same array as source and target. Diagonal mirrors and quarter turns write into a lazily made
 * scratch array and then swap it with the coefficients, so outside references to the old array go
 * stale.
 */
package com.cytania.reader.jpeg;

/**
 * This class holds the DCT coefficients for one 8x8 block inside a DCT based
 * JPEG image.
 * <p>
 * Methods such as horizontal/vertical/diagonal mirror, and rotations modify the
 * array of coefficients directly.
 */
@SuppressWarnings({"WeakerAccess"})
class CoefficientBlock
{
  /**
   * Array of coefficients.
   */
  short[][] coefficients;
  /**
   * Scratch block for mirror and rotation operations so that we don't have to
   * allocate memory.
   */
  private short[][] scratch;

  protected CoefficientBlock(short[][] coeffs)
  {
    coefficients = coeffs;
  }

  public void horizontalMirror()
  {
    DCTUtils.horizontalMirror(coefficients, coefficients);
  }

  public void verticalMirror()
  {
    DCTUtils.verticalMirror(coefficients, coefficients);
  }

  public void diagonalMirrorTLBR()
  {
    DCTUtils.diagonalMirrorTLBR(coefficients, getScratch());
    swapWithScratch();
  }

  public void diagonalMirrorTRBL()
  {
    DCTUtils.diagonalMirrorTRBL(coefficients, getScratch());
    swapWithScratch();
  }

  public void rotate90()
  {
    DCTUtils.rotate90(coefficients, getScratch());
    swapWithScratch();
  }

  private void swapWithScratch()
  {
    // The old coefficient array becomes the next scratch, so the next quarter turn or diagonal
    // mirror overwrites it without allocating.
    short[][] t = coefficients;
    coefficients = getScratch();
    scratch = t;
  }

  public void rotate180()
  {
    DCTUtils.rotate180(coefficients, coefficients);
  }

  public void rotate270()
  {
    DCTUtils.rotate270(coefficients, getScratch());
    swapWithScratch();
  }

  /*
   * Same as diagonalMirrorTLBR
   */
  public void mirrorTLBR()
  {
    DCTUtils.diagonalMirrorTLBR(coefficients, getScratch());
    swapWithScratch();
  }

  /*
   * Same as diagonalMirrorTRBL
   */
  public void mirrorTRBL()
  {
    DCTUtils.diagonalMirrorTRBL(coefficients, getScratch());
    swapWithScratch();
  }

  public void invert()
  {
    for (int i = 0; i < coefficients.length; i++)
    {
      for (int k = 0; k < coefficients[i].length; k++)
      {
        coefficients[i][k] = (short) -coefficients[i][k];
      }
    }
  }

  public void setToBlack()
  {
    for (int i = 0; i < coefficients.length; i++)
    {
      for (int k = 0; k < coefficients[i].length; k++)
      {
        coefficients[i][k] = 0;
      }
    }
  }

  public void add(int value)
  {
    // Only the top-left entry changes, by value times the row count; with 8 rows, add(2) raises it
    // by 16.
    coefficients[0][0] += (value * coefficients.length);
  }

  public void add(short[][] coeffs)
  {
    for (int i = 0; i < coefficients.length; i++)
    {
      for (int k = 0; k < coefficients[i].length; k++)
      {
        coefficients[i][k] += coeffs[i][k];
      }
    }
  }

  public void add(short[][] coeffs, double weight)
  {
    for (int i = 0; i < coefficients.length; i++)
    {
      for (int k = 0; k < coefficients[i].length; k++)
      {
        // Linear blend: weight 0 keeps this block and 1 takes coeffs; 10 and 30 at weight 0.25
        // give 7.5 + 7.5 = 15. The cast truncates toward zero.
        coefficients[i][k] = (short) ((coefficients[i][k] * (1.0 - weight)) + (coeffs[i][k] * weight));
      }
    }
  }

  public void add2(short[][] coeffs)
  {
    for (int i = 0; i < coefficients.length; i++)
    {
      for (int k = 0; k < coefficients[i].length; k++)
      {
        // Integer division truncates toward zero, so -3 and 0 average to -1.
        coefficients[i][k] = (short) ((coefficients[i][k] + coeffs[i][k]) / 2);
      }
    }
  }

  public void multiply(short[][] coeffs)
  {
    for (int i = 0; i < coefficients.length; i++)
    {
      for (int k = 0; k < coefficients[i].length; k++)
      {
        coefficients[i][k] *= coeffs[i][k];
      }
    }
  }

  public void multiply(double v)
  {
    for (int i = 0; i < coefficients.length; i++)
    {
      for (int k = 0; k < coefficients[i].length; k++)
      {
        // The compound assignment casts back to short and truncates: 5 times 0.5 gives 2.
        coefficients[i][k] *= v;
      }
    }
  }

  private short[][] getScratch()
  {
    if (scratch == null)
    {
      // Sized from the current array, so the block needs at least one row; later swaps keep both
      // arrays this size.
      scratch = new short[coefficients.length][coefficients[0].length];
    }
    return scratch;
  }
}
