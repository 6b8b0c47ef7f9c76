package com.cytania.reader.jpeg;

/**
 * HuffmanTable<br>
 *
 * A class holding a huffman table.
 */
class HuffmanTable
{
  /**
   * The destination id (table number)    0 - 3
   * The class (0 = dc, 1 = ac)   -> Tc
   */
  public byte Tc, Th;

  /**
   * Symbols in order of increasing code length, at most 256.
   */
  public int[] HUFFVAL = new int[256];
  /**
   * VALPTR and MINCODE are indexed by code length 1 to 16. Index 0 is never read.
   */
  public int[] VALPTR = new int[17];// note: should be indexed from 1 to 16
  /**
   * MINCODE table
   */
  public int[] MINCODE = new int[17];// note: should be indexed from 1
  /**
   * One entry longer than VALPTR and MINCODE, so index 17 exists.
   */
  public int[] MAXCODE = new int[18];
  /**
   * length of the table description
   */
  public int tableLength;

  public HuffmanTable(byte Tc, byte Th)
  {
    this.Tc = Tc;
    this.Th = Th;
  }
}
