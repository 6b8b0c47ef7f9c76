package com.cytania.reader.jpeg;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

/**
 * JPEG Entropy decoder<br>
 */
class EntropyDecoder
{
  /**
   * Used to store the bits read from the input stream.
   */
  int bitBuffer;
  /**
   * Keeps track of the number of bits remaining in the bit buffer.
   */
  int bitCount;
  /**
   * Stores the additional bits last read for a DC difference.
   */
  int magnitude;
  /**
   * Index of the current component, selects its DC predictor. Set from outside this class.
   */
  int component;
  /**
   * This array stores the most recent DC values for up to four image components.
   */
  int[] dcPredictors = new int[4];
  /**
   * Array that is used to store the decoded coefficients in zigzag order.
   */
  short[] coefficients = new short[64];

  /**
   * Array that is used to store the decoded coefficients in zigzag order, in 32
   * bit form.
   */
  int[] intCoefficients = new int[64];

  /**
   * Destination table ID of the AC coefficients. May be 0, 1, 2, or 3. Set from
   * the outside.
   */
  int acTable;
  /**
   * Destination table ID of the DC coefficients. May be 0, 1, 2, or 3. Set from
   * the outside.
   */
  int dcTable;
  /**
   * ID of the quantization table. May be 0, 1, 2, or 3. Set from the outside.
   */
  int quantTable;
  /**
   * When set, each block gets either only its DC or only its AC coefficients
   * decoded, chosen by successiveApprox.
   */
  boolean progressiveRefine;
  /**
   * 0 decodes only the DC coefficient, any other value only the AC
   * coefficients (used when progressiveRefine is set).
   */
  int successiveApprox;
  /**
   * Set for a progressive frame (SOF2), which this decoder does not decode.
   */
  boolean progressive;
  /**
   * Number of the scan being decoded.
   */
  int scanNumber;
  /**
   * The AC and DC Huffman tables. The 2 in the first dimension stands for DC
   * and AC; the 4 in the second dimension stands for the table ID.
   */
  HuffmanTable[][] huffmanTables = new HuffmanTable[2][4];
  /**
   * Array of quantization tables.
   */
  QuantizationTable[] quantTables = new QuantizationTable[4];
  /**
   * The spectral start of the scan.
   */
  int spectralStart = 1;
  /**
   * The spectral end of the scan.
   */
  int spectralEnd = 63;
  /**
   * The source we read the encoded data from.
   */
  RandomAccessRO source;

  public EntropyDecoder()
  {
  }

  /**
   * Sets the source data
   *
   * @param source the streamreader used for input
   */
  public void setSource(RandomAccessRO source)
  {
    this.source = source;
  }

  /**
   * Called for each Huffman Table segment. Puts all the HuffmanTables into the
   * appropriate slots of the huffman tables array.
   *
   * @param dhtMarker the DHTMarker
   */
  public void putTables(DHTMarker dhtMarker)
  {
    Vector tables = dhtMarker.tables;
    int l = tables.size();
    for (int i = 0; i < l; i++)
    {
      HuffmanTable table = (HuffmanTable) tables.elementAt(i);
      // Tables whose class or id fall outside the 2x4 array are skipped. A later table with the
      // same class and id replaces the earlier one.
      if (table.Tc >= 0 && table.Tc < huffmanTables.length
          && table.Th >= 0 && table.Th < huffmanTables[table.Tc].length)
      {
        huffmanTables[table.Tc][table
            .Th] = table;
      }
    }
  }

  /**
   * Called for each Quantization Table segment. Puts all the QuantizationTable
   * into the appropriate slots of the quantTables array.
   *
   * @param dqtMarker the DQTMarker
   */
  public void putTables(DQTMarker dqtMarker)
  {
    Vector tables = dqtMarker.tables;
    int l = tables.size();
    for (int i = 0; i < l; i++)
    {
      QuantizationTable table = (QuantizationTable) tables.elementAt(i);
      // Ids outside 0 to 3 are skipped. A later table with the same id replaces the earlier one.
      if (table.Tq >= 0 && table.Tq < quantTables.length)
      {
        quantTables[table.Tq] = table;
      }
    }
  }

  public void resetDecoder()
  {
    // Drops buffered bits and restarts every DC predictor at zero, as JPEG requires at scan start
    // and after each restart marker.
    bitBuffer = bitCount = magnitude = 0;
    dcPredictors[0] = dcPredictors[1] = dcPredictors[2] = dcPredictors[3] = 0;
  }

  /**
   * Whether the bits left in the buffer hold more than the 1-bit padding at
   * the end of a segment.
   */
  boolean hasDataBits()
  {
    int mask = (1 << bitCount) - 1;
    return (bitBuffer & mask) != mask;
  }

  /**
   * Called from the outside to decode a block.
   */
  public short[][] decodeBlock(short[][] recycle, int acTable, int dcTable, int quantTable, int currentComponent)
      throws ScanEndException, BadFormatException, IOException
  {
    this.acTable = acTable;
    this.dcTable = dcTable;
    this.quantTable = quantTable;
    component = currentComponent;
    try
    {
      if (progressiveRefine)
      {
        // Zero selects the DC pass, any other value the AC pass.
        if (successiveApprox == 0)
        {
          decodeShortDC();
        } else
        {
          decodeShortAC();
        }
      } else
      {
        decodeShortDC();
        decodeShortAC();
      }
    }
    catch (RuntimeException e)
    {
      // a missing table or a code that no table holds
      throw new BadFormatException();
    }
    return dequantize(recycle);
  }

  /**
   * Called from the outside to decode a block.
   */
  public int[][] decodeBlock(int[][] recycle, int acTable, int dcTable, int quantTable, int currentComponent)
      throws ScanEndException, BadFormatException, IOException
  {
    this.acTable = acTable;
    this.dcTable = dcTable;
    this.quantTable = quantTable;
    component = currentComponent;
    try
    {
      if (progressiveRefine)
      {
        if (successiveApprox == 0)
        {
          decodeIntDC();
        } else
        {
          decodeIntAC();
        }
      } else
      {
        decodeIntDC();
        decodeIntAC();
      }
    }
    catch (RuntimeException e)
    {
      // a missing table or a code that no table holds
      throw new BadFormatException();
    }
    return dequantize(recycle);
  }

  short[][] dequantize(short[][] recycle)
  {
    int[] qnt = quantTables[quantTable].qnt;
    for (int n = 0; n < 64; n++)
    {
      // Position n in zigzag order goes to row ZIGZAG[n][0], column ZIGZAG[n][1]; n = 2 lands at
      // [1][0]. qnt is indexed by the same n, so it must be in zigzag order too. The product is
      // narrowed to short.
      recycle[ZIGZAG[n][0]][ZIGZAG[n][1]] = (short) (coefficients[n] * qnt[n]);
    }
    return recycle;
  }

  int[][] dequantize(int[][] recycle)
  {
    int[] qnt = quantTables[quantTable].qnt;
    for (int n = 0; n < 64; n++)
    {
      recycle[ZIGZAG[n][0]][ZIGZAG[n][1]] = (intCoefficients[n] * qnt[n]);
    }
    return recycle;
  }

  /**
   * Extends the sign bit according to the JPEG spec.
   *
   * @param value    the value to extend
   * @param infoSize the size of the value
   * @return the extended value
   */
  int extendSign(int value, int infoSize)
  {
    // Codes with the top bit clear are negative. With infoSize 3, value 2 becomes 2 - 8 + 1 = -5
    // and value 5 stays 5. With infoSize 0, 1 << -1 is 1 << 31, which is negative, so 0 comes back
    // unchanged.
    if (value < (1 << (infoSize - 1)))
    {
      value += (-1 << infoSize) + 1;
    }
    return value;
  }

  /**
   * Decodes the DC information for a block.
   */
  void decodeShortDC() throws ScanEndException, BadFormatException,
      IOException
  {
    int len = decodeDCSymbol();
    magnitude = readBits(len);
    // DC is coded as a difference from the previous DC of the same component, so the predictor
    // must be updated with each decoded value.
    coefficients[0] = (short) (dcPredictors[component] + extendSign(magnitude, len));
    dcPredictors[component] = coefficients[0];
  }

  /**
   * Decodes the DC information for a block.
   */
  void decodeIntDC() throws ScanEndException, BadFormatException,
      IOException
  {
    int len = decodeDCSymbol();
    magnitude = readBits(len);
    intCoefficients[0] = (dcPredictors[component] + extendSign(magnitude, len));
    dcPredictors[component] = intCoefficients[0];
  }

  /**
   * Decodes the AC information for a block.
   */
  void decodeShortAC() throws ScanEndException, BadFormatException,
      IOException
  {
    // Cleared on every call so that positions skipped by runs or by end of block read as zero.
    int pos;
    for (pos = 1; pos < 64; pos++)
    {
      coefficients[pos] = 0;
    }
    pos = spectralStart;
    while (true)
    {
      int rs = decodeACSymbol();
      // The low nibble is the size of the value, the high nibble the count of preceding zeros.
      // Size 0 with run 15 means 16 zeros, and size 0 with any other run ends the block.
      int s = rs & 0xf;
      int r = rs >> 4;
      if (s == 0)
      {
        if (r != 15)
        {
          break;
        }
        // run of 16 zeros
        pos += 16;
        continue;
      } else
      {
        pos += r;
        // The skip of 16 zeros is not checked here. An overrun is caught when the next nonzero
        // value is placed.
        if (pos > spectralEnd || pos >= coefficients.length)
        {
          throw new BadFormatException();
        }
        coefficients[pos] = (short) extendSign(readBits(s), s);
      }
      // Once spectralEnd is filled, no end-of-block symbol is read.
      if (pos == spectralEnd)
      {
        break;
      }
      pos++;
    }
  }

  /**
   * Decodes the AC information for a block.
   */
  void decodeIntAC() throws ScanEndException, BadFormatException,
      IOException
  {
    int pos;
    for (pos = 1; pos < 64; pos++)
    {
      intCoefficients[pos] = 0;
    }
    pos = spectralStart;
    while (true)
    {
      int rs = decodeACSymbol();
      int s = rs & 0xf;
      int r = rs >> 4;
      if (s == 0)
      {
        if (r != 15)
        {
          break;
        }
        // run of 16 zeros
        pos += 16;
        continue;
      } else
      {
        pos += r;
        if (pos > spectralEnd || pos >= intCoefficients.length)
        {
          throw new BadFormatException();
        }
        intCoefficients[pos] = extendSign(readBits(s), s);
      }
      if (pos == spectralEnd)
      {
        break;
      }
      pos++;
    }
  }

  /**
   * Decodes the value of one variable length ac entropy coded value.
   *
   * @return the value
   * @throws IOException                                 if some I/O error occurs while decoding the value
   * @throws ScanEndException
   *              if we have reached the end of the current scan
   * @throws com.cytania.reader.jpeg.BadFormatException
   *              if some other error occurs
   */
  int decodeACSymbol() throws ScanEndException, BadFormatException,
      IOException
  {
    int codeBits = readBits(1);
    int nbits = 1;
    // The code grows one bit at a time until it is at most MAXCODE for its length. VALPTR then
    // gives the first HUFFVAL index for that length, and the distance from MINCODE selects the
    // symbol.
    while (codeBits > huffmanTables[1][acTable].MAXCODE[nbits])
    {
      codeBits = (codeBits << 1) | readBits(1);
      ++nbits;
    }
    int j = huffmanTables[1][acTable].VALPTR[nbits]
        + codeBits
        - huffmanTables[1][acTable].MINCODE[nbits];
    return huffmanTables[1][acTable].HUFFVAL[j];
  }

  /**
   * Decodes the value of one variable length entropy coded value.
   *
   * @return the value
   * @throws IOException                                 if some I/O error occurs while decoding the value
   * @throws ScanEndException
   *              if we have reached the end of the current scan
   * @throws com.cytania.reader.jpeg.BadFormatException
   *              if some other error occurs
   */
  int decodeDCSymbol() throws ScanEndException, BadFormatException,
      IOException
  {
    int codeBits = readBits(1);
    int numBits = 1;
    // Same lookup as decodeACSymbol, using the DC class of tables.
    while (codeBits > huffmanTables[0][dcTable].MAXCODE[numBits])
    {
      codeBits = codeBits << 1 | readBits(1);
      ++numBits;
    }
    int index = huffmanTables[0][dcTable].VALPTR[numBits]
        + codeBits
        - huffmanTables[0][dcTable].MINCODE[numBits];
    return huffmanTables[0][dcTable].HUFFVAL[index];
  }

  /**
   * Returns the next n bits as an integer, reading the input stream as needed.
   * If the marker 0xFFDC is found, it throws a ScanEndException.
   *
   * @param n the number of bits
   * @return the next required number of bits, right-adjusted
   * @throws IOException                                if an I/O error occurs
   * @throws ScanEndException                           when a segment of the bitstream has ended
   * @throws com.cytania.reader.jpeg.BadFormatException if the stream contains invalid data
   */
  int readBits(int n) throws IOException, ScanEndException,
      BadFormatException
  {
    if (n == 0)
    {
      return 0;
    }
    int val;
    int curByte;
    while (bitCount < n)
    {
      // Bytes go in at the low end of an int, so only the newest 32 bits are kept. Reading n bits
      // holds at most n + 7 of them.
      val = source.read();
      curByte = val & 0xff;
      bitBuffer = bitBuffer << 8 | curByte;
      // A 0xFF data byte is followed by a stuffed 0x00, which is dropped. The 0xFF itself stays in
      // the buffer as data. Any other following byte is a marker.
      if (val == 0xff)
      {
        val = source.read();
        if (val != 0)
        {
          if (val == JpegConstants.DNL)
          {
            throw new ScanEndException();
          }
          throw new BadFormatException();
        }
      }
      bitCount += 8;
    }
    // The left shift drops bits already consumed, and the unsigned right shift keeps the top n.
    // With bitCount 10 and n 3, << 22 then >>> 29 yields the oldest 3 bits.
    val = bitBuffer << 32 - bitCount >>> 32 - n;
    bitCount -= n;
    return val;
  }

  /**
   * ZIGZAG order.
   */
  final static byte[][] ZIGZAG =
      {
          {0, 0},
          {0, 1},
          {1, 0},
          {2, 0},
          {1, 1},
          {0, 2},
          {0, 3},
          {1, 2},
          {2, 1},
          {3, 0},
          {4, 0},
          {3, 1},
          {2, 2},
          {1, 3},
          {0, 4},
          {0, 5},
          {1, 4},
          {2, 3},
          {3, 2},
          {4, 1},
          {5, 0},
          {6, 0},
          {5, 1},
          {4, 2},
          {3, 3},
          {2, 4},
          {1, 5},
          {0, 6},
          {0, 7},
          {1, 6},
          {2, 5},
          {3, 4},
          {4, 3},
          {5, 2},
          {6, 1},
          {7, 0},
          {7, 1},
          {6, 2},
          {5, 3},
          {4, 4},
          {3, 5},
          {2, 6},
          {1, 7},
          {2, 7},
          {3, 6},
          {4, 5},
          {5, 4},
          {6, 3},
          {7, 2},
          {7, 3},
          {6, 4},
          {5, 5},
          {4, 6},
          {3, 7},
          {4, 7},
          {5, 6},
          {6, 5},
          {7, 4},
          {7, 5},
          {6, 6},
          {5, 7},
          {6, 7},
          {7, 6},
          {7, 7}
      };

}
