package com.cytania.reader.jpeg;

/**
 * Holds a three-dimensional array of DCT coefficient blocks.
 */
@SuppressWarnings({"WeakerAccess"})
class CoefficientBlocks
{
  /**
   * The coefficient blocks.
   */
  short[][][] blocks;
}
