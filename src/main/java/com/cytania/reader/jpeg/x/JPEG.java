package com.cytania.reader.jpeg.x;

import com.cytania.reader.ReaderFactory;
import com.cytania.reader.png.AbstractChunk;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

//JPEG compression steps
//
//Perform DCT on image data
//Quantize
//Convert to zigzag sequence
//Encode
//
//JPEG file layout written here
//
//SOI -- Start Of Image marker
//APP0 -- Application marker followed by the comment bytes
//DQT -- Define Quantization Table
//SOF0 -- Baseline DCT frame header, one component
//DHT -- Define Huffman Tables (DC and AC)
//SOS -- Start of Scan
//Compressed scan data
//EOI -- End of image

/**
 * Baseline JPEG compressor for single-component images: DCT, quantization,
 * zigzag reordering and Huffman coding.
 */

public class JPEG {

  // container for DQT homogeneous stream
  private byte[] dqtSegment;

  // quantization table
  private float quantTable[][];

  private int zigzag[][];

  // arrays containing the huffman table data (DHT marker segments)

  // # of codes for each code length 1-16
  private byte huffCountBytes[];

  // the symbol values
  private byte huffValueBytes[];

  // the comment that will be added
  private String comment;

  // comment bytes
  private byte[] commentBytes;

  // application marker bytes
  private byte app0Header[];

  // Start Marker
  private byte soiMarker[];

  // End Marker
  private byte eoiMarker[];

  // SOF0 (baseline DCT) header
  private byte sofHeader[];

  // DHT for DC components
  private byte dcTableHeader[];

  // DHT for AC components
  private byte acTableHeader[];

  // SOS
  private byte sosHeader[];

  // total of pixels in image (width * height)
  private int pixelCount;

  // pixel dimensions of image to encode
  private int width, height;

  // for encoding huffman stuff
  private int codeForSymbol[], lengthForSymbol[];

  private int symbolCount, symbol, sizeCounter, pendingBits;

  private int codeIndex, zeroRun, code, codeSize, magnitudeCategory;

  private int codeCountsPerSize[], huffValues[], huffCodes[], huffSizes[];

  private ByteArrayOutputStream out;

  private String name;

  private Image image;

  private long bitBuffer;

  /**
   * Constructor.
   */
  public JPEG() {

    // 8x8 quantization table, entries in zigzag order
    dqtSegment = new byte[]
      { (byte) 0xFF,
        (byte) 0xDB, // DQT marker
        (byte) 0, // 1st part of length
        (byte) 67, // 2nd part of length
        (byte) 0, // Pq,Tq

        (byte) 13, (byte) 9, (byte) 10, (byte) 11, (byte) 10, (byte) 8, (byte) 13, (byte) 11,
        (byte) 10, (byte) 11, (byte) 14, (byte) 14, (byte) 13, (byte) 15, (byte) 19, (byte) 32,
        (byte) 21, (byte) 19, (byte) 18, (byte) 18, (byte) 19, (byte) 39, (byte) 28, (byte) 30,
        (byte) 23, (byte) 32, (byte) 46, (byte) 41, (byte) 49, (byte) 48, (byte) 46, (byte) 41,
        (byte) 45, (byte) 44, (byte) 51, (byte) 58, (byte) 74, (byte) 62, (byte) 51, (byte) 54,
        (byte) 70, (byte) 55, (byte) 44, (byte) 45, (byte) 64, (byte) 87, (byte) 65, (byte) 70,
        (byte) 76, (byte) 78, (byte) 82, (byte) 83, (byte) 82, (byte) 50, (byte) 62, (byte) 90,
        (byte) 97, (byte) 90, (byte) 80, (byte) 96, (byte) 74, (byte) 81, (byte) 82, (byte) 79 };
    quantTable = new float[][] {
      {13f, 9f, 8f, 13f, 19f, 32f, 41f, 49f },
      {10f, 10f, 11f, 15f, 21f, 46f, 48f, 44f },
      {11f, 10f, 13f, 19f, 32f, 46f, 55f, 45f },
      {11f, 14f, 18f, 23f, 41f, 70f, 64f, 50f },
      {14f, 18f, 30f, 45f, 54f, 87f, 82f, 62f },
      {19f, 28f, 44f, 51f, 65f, 83f, 90f, 74f },
      {39f, 51f, 62f, 70f, 82f, 97f, 96f, 81f },
      {58f, 74f, 76f, 78f, 90f, 80f, 82f, 79f }
    };

    zigzag = new int[][]
      { { 0, 1, 5, 6, 14, 15, 27, 28 }, { 2, 4, 7, 13, 16, 26, 29, 42 },
        { 3, 8, 12, 17, 25, 30, 41, 43 },
        { 9, 11, 18, 24, 31, 40, 44, 53 },
        { 10, 19, 23, 32, 39, 45, 52, 54 },
        { 20, 22, 33, 38, 46, 51, 55, 60 },
        { 21, 34, 37, 47, 50, 56, 59, 61 },
        { 35, 36, 48, 49, 57, 58, 62, 63 } };

    huffCountBytes = new byte[]
      { (byte) 0, (byte) 2, (byte) 1, (byte) 3, (byte) 3, (byte) 2, (byte) 4, (byte) 3, (byte) 5, (byte) 5, (byte) 4, (byte) 4, (byte) 0, (byte) 0, (byte) 1, (byte) 125 };

    // AC symbol values, ordered by code length
    huffValueBytes = new byte[]
      {
        (byte) 1, (byte) 2, (byte) 3, (byte) 0, (byte) 4, (byte) 17, (byte) 5, (byte) 18,
        (byte) 33, (byte) 49, (byte) 65, (byte) 6, (byte) 19, (byte) 81, (byte) 97, (byte) 7,
        (byte) 34, (byte) 113, (byte) 20, (byte) 50, (byte) 129, (byte) 145, (byte) 161, (byte) 8,
        (byte) 35, (byte) 66, (byte) 177, (byte) 193, (byte) 21, (byte) 82, (byte) 209, (byte) 240,
        (byte) 36, (byte) 51, (byte) 98, (byte) 114, (byte) 130, (byte) 9,
        (byte) 10, (byte) 22, (byte) 23, (byte) 24, (byte) 25, (byte) 26,
        (byte) 37, (byte) 38, (byte) 39, (byte) 40, (byte) 41, (byte) 42,
        (byte) 52, (byte) 53, (byte) 54, (byte) 55, (byte) 56, (byte) 57,
        (byte) 58, (byte) 67, (byte) 68, (byte) 69, (byte) 70, (byte) 71,
        (byte) 72, (byte) 73, (byte) 74, (byte) 83, (byte) 84, (byte) 85,
        (byte) 86, (byte) 87, (byte) 88, (byte) 89, (byte) 90, (byte) 99,
        (byte) 100, (byte) 101, (byte) 102, (byte) 103, (byte) 104,
        (byte) 105, (byte) 106, (byte) 115, (byte) 116, (byte) 117,
        (byte) 118, (byte) 119, (byte) 120, (byte) 121, (byte) 122,
        (byte) 131, (byte) 132, (byte) 133, (byte) 134, (byte) 135,
        (byte) 136, (byte) 137, (byte) 138, (byte) 146, (byte) 147,
        (byte) 148, (byte) 149, (byte) 150, (byte) 151, (byte) 152,
        (byte) 153, (byte) 154, (byte) 162, (byte) 163, (byte) 164,
        (byte) 165, (byte) 166, (byte) 167, (byte) 168, (byte) 169,
        (byte) 170, (byte) 178, (byte) 179, (byte) 180, (byte) 181,
        (byte) 182, (byte) 183, (byte) 184, (byte) 185, (byte) 186,
        (byte) 194, (byte) 195, (byte) 196, (byte) 197, (byte) 198,
        (byte) 199, (byte) 200, (byte) 201, (byte) 202, (byte) 210,
        (byte) 211, (byte) 212, (byte) 213, (byte) 214, (byte) 215,
        (byte) 216, (byte) 217, (byte) 218, (byte) 225, (byte) 226,
        (byte) 227, (byte) 228, (byte) 229, (byte) 230, (byte) 231,
        (byte) 232, (byte) 233, (byte) 234, (byte) 241, (byte) 242,
        (byte) 243, (byte) 244, (byte) 245, (byte) 246, (byte) 247,
        (byte) 248, (byte) 249, (byte) 250

      };

    this.comment = strings[0];

    soiMarker = new byte[]
      { (byte) 0xFF,
        (byte) 0xD8, // Marker
      };

    // signals end of image
    eoiMarker = new byte[] {
      (byte) 0xFF, (byte) 0xD9 // Marker
    };

    sofHeader = new byte[] {
      (byte) 0xFF,
      (byte) 0xC0, // SOF0 marker
      (byte) 0, // 1st part of length
      (byte) 11, // 2nd part of length
      (byte) 8, // precision
      (byte) 0, // 1st part of height
      (byte) 0, // 2nd part of height
      (byte) 0, // 1st part of width
      (byte) 0, // 2nd part of width
      (byte) 1, // number of components
      (byte) 1, (byte) 0x11, // component id, Hi,Vi
      (byte) 0, // Tqi
    };

    dcTableHeader = new byte[] {
      (byte) 0xFF,
      (byte) 0xC4, // DHT marker

      (byte) 0, // 1st part of length
      (byte) 31, // 2nd part of length

      (byte) 0, // Tc,Th

      // number of codes for each code length 1-16
      (byte) 0,
      (byte) 1,
      (byte) 5,
      (byte) 1,
      (byte) 1,
      (byte) 1,
      (byte) 1,
      (byte) 1,
      (byte) 1,
      (byte) 0,
      (byte) 0,
      (byte) 0,
      (byte) 0,
      (byte) 0,
      (byte) 0,
      (byte) 0,

      // symbol values
      (byte) 0,
      (byte) 1,
      (byte) 2,
      (byte) 3,
      (byte) 4,
      (byte) 5,
      (byte) 6,
      (byte) 7,
      (byte) 8,
      (byte) 9,
      (byte) 10,
      (byte) 11,
    };

    // the counts and values of the AC table follow from huffCountBytes and huffValueBytes
    acTableHeader = new byte[] {
      (byte) 0xFF,
      (byte) 0xC4, // DHT marker

      (byte) 0, // 1st part of length
      (byte) 181, // (b5) 2nd part of length

      (byte) 16, // Tc,Th
    };

    sosHeader = new byte[] {
      (byte) 0xFF,
      (byte) 0xDA, // SOS marker
      (byte) 0,
      (byte) 8, // length

      (byte) 1, // one component
      (byte) 1,
      (byte) 0x00, // 00  Td, Ta
      (byte) 00, // Ss
      (byte) 63, // Se  63
      (byte) 00, // Ah, Al
    };

    // build code size table
    huffSizes = new int[257];
    huffCodes = new int[257];

    codeForSymbol = new int[257];
    lengthForSymbol = new int[257];
    codeCountsPerSize = new int[17];
    huffValues = new int[162];

    int len = comment.length();
    commentBytes = comment.getBytes();

    // add 2 to header length for the 2 bytes taken by the length field
    len = len + 2; // header length

    // the comment appears directly after this marker
    app0Header = new byte[]
      { (byte) 0xFF,
        (byte) 0xe0, // Marker
        (byte) 0, // 1st part of length
        (byte) len, // 2nd part of length
      };
    codeCountsPerSize[0] = 0;

    if( compressCount != 0 ) {
      AbstractChunk.verbose = !AbstractChunk.verbose;
    }

    for( int p = 1; p <= 16; p++ ) {
      codeCountsPerSize[p] = this.huffCountBytes[p - 1];
    }

    for( int i = 0; i < 162; i++ ) {
      // actual huffman code values B1.Vij
      huffValues[i] = this.huffValueBytes[i];

      // vals from -128 to -1 should be 128 to 255
      if( huffValues[i] < 0 ) {
        huffValues[i] = huffValues[i] + 256;
      }

    }

    buildSizeTable();
    buildCodeTable();
    buildLookupTables();

  }

  /**
   * Compress image into byte stream.
   * 
   * @param image
   *                image to compress
   * @return ByteArrayOutputStream with compressed image inside.
   */
  public ByteArrayOutputStream compress( final Image image ) {
    int[][] block = new int[8][8];
    int blk = 0;
    this.image = image;
    this.name = null;
    this.width = image.getWidth(null);
    this.height = image.getHeight(null);
    pixelCount = width * height;

    int rgb[] = new int[this.pixelCount];
    int

            w1 = 8 * (width >> 3),
            h1 = 8 * (height >> 3);

    grabPixels(rgb);

    // h = height of image stored in most significant bits of sample count
    // and low bits in lower bits
    sofHeader[5] = (byte) ((h1 & 0xFF00) >> 8);
    sofHeader[6] = (byte) (h1 & 0xFF);

    // w = width of image stored in most significant bits of sample count
    // and low bits in lower bits
    sofHeader[7] = (byte) ((w1 & 0xFF00) >> 8);
    sofHeader[8] = (byte) (w1 & 0xFF);

    int blocksHorizontally = width / 8;
    int blocksVertically = height / 8;

    pixelCount = blocksHorizontally * blocksVertically;

    int result[][] = new int[pixelCount][];

    for( int y = 0; y < blocksVertically * 8; y += 8 ) {
      for( int x = 0; x < blocksHorizontally * 8; x += 8 ) {

        for( int r = 0; r < 8; r++ ) {
          for( int g = 0; g < 8; g++ ) {
            block[r][g] = (rgb[(y + r) * width + x + g] & 0xFF) - 128;
          }
        }

        result[blk++] = dctQuantize(block);

      }

    }
    writeHeaders();
    encodeBlocks(result);
    flushBits();
    writeEndOfImage();
    if( AbstractChunk.verbose ) {
      compressCount++;
    }
    return out;
  }

  private void encodeBlocks( final int[][] s ) {

    // code length and code for each DC magnitude category
    int lc[][] =
      { { 2, 0 },
        { 3, 2 },
        { 3, 3 },
        { 3, 4 },
        { 3, 5 },
        { 3, 6 },
        { 4, 14 },
        { 5, 30 },
        { 6, 62 },
        { 7, 126 },
        { 8, 254 },
        { 9, 510 } };

    int dcPred = 0;
    pendingBits = 0;

    for( int i = 0; i < pixelCount; i++ ) {
      // zigzag encoded with DC coefficient first
      int matrix[] = s[i];

      // output the DC coefficient
      int diff = matrix[0] - dcPred;

      int val = diff;
      if( diff < 0 ) {
        diff = -diff; // make positive
        val = val - 1; // negative values are coded as ones' complement
      }

      long bits = 0;
      magnitudeCategory = bitLength(diff);

      // output the category, which is huffman encoded, followed by the value bits
      int tbits = lc[magnitudeCategory][0];
      int tval = lc[magnitudeCategory][1];
      bits = bits << tbits;
      bits = bits + tval;
      bits = bits << magnitudeCategory;
      int mask = (1 << magnitudeCategory) - 1;
      bits = bits + (val & mask);

      writeBits(bits, lc[magnitudeCategory][0] + magnitudeCategory);

      dcPred = matrix[0];

      // encode the AC components
      encodeAcCoefficients(matrix);

      // release the block
      s[i] = null;

    }

  }

  /**
   * Encode the AC components of the matrix, aka the 63 non-DC elements
   */
  private void encodeAcCoefficients( final int[] matrix ) {
    boolean done = false;
    codeIndex = 0;

    // length of zero run
    zeroRun = 0;

    while( true ) {
      // get the next element
      codeIndex++;
      int val = matrix[codeIndex];

      // accumulate zero runs
      while( val == 0 ) {
        // last element
        if( codeIndex == 63 ) {

          // EOB = 16*0+0
          writeBits(codeForSymbol[0], lengthForSymbol[0]);
          done = true;
          break;

        } else {
          zeroRun++;
        }

        // get the next element
        codeIndex++;
        val = matrix[codeIndex];

      }

      if( done ) {
        break;
      }

      // runs of 16 zeros are written as ZRL codes
      while( zeroRun > 15 ) {
        writeBits(codeForSymbol[240], lengthForSymbol[240]);
        zeroRun = zeroRun - 16;

      }

      writeMagnitude(val);

      // restart the zero run count
      zeroRun = 0;

      if( codeIndex == 63 ) {
        break;
      }

    }

  }

  /**
   * Write out the magnitude and symbol for encoding, used for writing pairs of
   * variable length codes (the last of which is the magnitude).
   */
  private void writeMagnitude( final int val ) {
    int absVal = val;
    int cval = val;

    if( val < 0 ) {
      // make positive for multiplying out bits
      absVal = -absVal;

      // negative values are coded as ones' complement
      cval = cval - 1;
    }

    // 11 bits at most
    magnitudeCategory = bitLength(absVal);

    // write the code for the run length/category symbol
    int code = codeForSymbol[(zeroRun << 4) + magnitudeCategory];
    int codeLength = lengthForSymbol[(zeroRun << 4) + magnitudeCategory];

    writeBits(code, codeLength);

    int mask = (1 << magnitudeCategory) - 1;

    writeBits((cval & mask), magnitudeCategory);

  }

  private void buildSizeTable() {
    codeIndex = 0;
    symbolCount = 1;
    sizeCounter = 1;

    while( true ) {
      if( sizeCounter > this.codeCountsPerSize[symbolCount] ) {
        this.sizeCounter = 1;
        this.symbolCount++;
        if( symbolCount > 16 ) {
          break;
        }
        continue;

      } else {
        this.huffSizes[codeIndex++] = this.symbolCount;
      }

      sizeCounter++;

    }

    this.huffSizes[codeIndex] = 0;
    codeSize = codeIndex;

  }

  private void buildCodeTable() {
    codeIndex = 0;
    code = 0;
    symbol = huffSizes[0];

    while( true ) {
      do {
        huffCodes[codeIndex++] = code++;
        if( huffSizes[codeIndex] != symbol ) {
          if( huffSizes[codeIndex] == 0 ) {
            return;
          }

          while( true ) {
            code = code << 1;
            symbol++;

            if( huffSizes[codeIndex] == symbol ) {
              break;
            }
          }
        }
      } while( true );
    }
  }

  private void buildLookupTables() {
    codeIndex = 0;

    while( true ) {
      symbolCount = huffValues[codeIndex];
      codeForSymbol[symbolCount] = huffCodes[codeIndex];
      lengthForSymbol[symbolCount] = huffSizes[codeIndex];
      codeIndex++;
      if( codeIndex >= codeSize ) {
        break;
      }

    }

  }

  private int bitLength( final int i ) {
    if( i == 0 ) {
      return 0;
    }

    if( i == 1 ) {
      return 1;
    }

    while( true ) {
      if( i <= 3 ) {
        return 2;
      }

      if( i <= 7 ) {
        return 3;

      }

      if( i <= 15 ) {
        return 4;

      }

      if( i <= 31 ) {
        return 5;

      }

      if( i <= 63 ) {
        return 6;

      }

      if( i <= 127 ) {
        return 7;

      }

      if( i <= 255 ) {
        return 8;

      }

      if( i <= 511 ) {
        return 9;

      }

      if( i <= 1023 ) {
        return 10;

      }

      if( i <= 2047 ) {
        return 11;

      }

    }

  }

  /**
   * Write the frame headers including the required file headers for the JPEG
   * file format and the needed frame and scan headers.
   */
  private void writeHeaders() {
    try {
      out = new ByteArrayOutputStream();
      out.write(soiMarker);

      out.write(app0Header);
      out.write(commentBytes);
      out.write(dqtSegment);

      out.write(sofHeader);
      out.write(dcTableHeader);
      out.write(acTableHeader);
      out.write(huffCountBytes);

      out.write(huffValueBytes);
      out.write(sosHeader);

    } catch( IOException e ) {
      System.out.println(strings[1] + e);

    }

  }

  private void writeEndOfImage() {
    try {
      // write the end-tag
      out.write(eoiMarker);
      out.close();
    } catch( IOException e ) {
      System.out.println(strings[1] + e);

    }

  }

  /**
   * Extract pixels from image.
   * 
   * @param rgb
   *                array of pixels
   */
  private void grabPixels( final int rgb[] ) {
    PixelGrabber pixelGrabber = new PixelGrabber(image.getSource(), 0, 0, width, height, rgb, 0, width);

    try {
      if( !pixelGrabber.grabPixels() ) {
        try {
          throw new AWTException(strings[6] + pixelGrabber.status());
        } catch( Exception e ) {
          System.out.println(strings[5]);
          throw new RuntimeException(e.getMessage());
        }

      }

    } catch( InterruptedException e ) {
    }

  }

  private void writeBits( final long b, final int length ) {
    byte[] b2 = new byte[1];
    byte[] zero = new byte[1];
    if( length > 0 ) {
      bitBuffer = bitBuffer << length;
      bitBuffer = bitBuffer + b;
      pendingBits += length;

      while( pendingBits > 7 ) {
        pendingBits = pendingBits - 8;
        b2[0] = (byte) (bitBuffer >> pendingBits);
        bitBuffer = bitBuffer & ((1 << pendingBits) - 1);

        try {
          out.write(b2);
          // stuff a zero byte after 0xFF
          if( b2[0] == (byte) 0xFF ) {
            out.write(zero);
          }

        } catch( IOException e ) {
          System.out.println(strings[1] + e);
        }

      }

    }    

  }

  /**
   * Pads the remaining bits with ones and writes the last byte.
   */
  private void flushBits() {
    byte[] b2 = new byte[1];
    if( pendingBits > 0 ) {
      bitBuffer = bitBuffer << (8 - pendingBits);
      bitBuffer = bitBuffer + ((1 << (8 - pendingBits)) - 1);
      b2[0] = (byte) bitBuffer;

      try {
        out.write(b2);
      } catch( IOException e ) {
        System.out.println(strings[1] + e);
      }

    }

  }

  private int[] dctQuantize( final int[][] matrix ) {   
    int[] result = new int[64];

    float[] work = new float[8];
    float[] butterfly = new float[8];
    float[][] transformed = new float[8][8];

    // cK stands for cos(K * pi / 16) / 2
    float cosPi4 = 0.7071068f; // sqrt(2)/2
    float c3 = 0.4157348f;

    float c4 = 0.3535534f; // sqrt(2)/4

    float c6 = 0.1913417f;
    float c7 = 0.0975452f;

    float c7MinusC1 = -0.3928475f;

    float c7PlusC1 = 0.5879378f;
    float c3MinusC5 = 0.1379497f;
    float c3PlusC5 = 0.6935199f;
    float c6MinusC2 = -0.27059805f;
    float c2PlusC6 = 0.6532815f;

    // transform the rows
    for( int j = 0; j < 8; j++ ) {

      for( int k = 0; k < 8; k++ ) {
        work[k] = (matrix[j][k]);
      }

      butterfly[0] = work[0] + work[7];
      butterfly[1] = work[1] + work[6];
      butterfly[2] = work[2] + work[5];
      butterfly[3] = work[3] + work[4];

      butterfly[4] = work[3] - work[4];
      butterfly[5] = work[2] - work[5];
      butterfly[6] = work[1] - work[6];
      butterfly[7] = work[0] - work[7];

      work[0] = butterfly[0] + butterfly[3];
      work[1] = butterfly[1] + butterfly[2];
      work[2] = butterfly[1] - butterfly[2];
      work[3] = butterfly[0] - butterfly[3];
      work[4] = butterfly[4];
      work[5] = (butterfly[6] - butterfly[5]) * cosPi4;
      work[6] = (butterfly[6] + butterfly[5]) * cosPi4;
      work[7] = butterfly[7];

      transformed[j][0] = c4 * (work[0] + work[1]);
      transformed[j][4] = c4 * (work[0] - work[1]);
      transformed[j][2] = c6 * (work[3] + work[2]) - c6MinusC2 * work[3];
      transformed[j][6] = c6 * (work[3] + work[2]) - c2PlusC6 * work[2];
      butterfly[4] = work[4] + work[5];
      butterfly[7] = work[7] + work[6];

      butterfly[5] = work[4] - work[5];
      butterfly[6] = work[7] - work[6];
      transformed[j][1] = c7 * (butterfly[7] + butterfly[4]) - c7MinusC1 * butterfly[7];
      transformed[j][7] = c7 * (butterfly[7] + butterfly[4]) - c7PlusC1 * butterfly[4];

      transformed[j][5] = c3 * (butterfly[6] + butterfly[5]) - c3MinusC5 * butterfly[6];
      transformed[j][3] = c3 * (butterfly[6] + butterfly[5]) - c3PlusC5 * butterfly[5];

    }

    // transform the columns
    for( int r = 0; r < 8; r++ ) {

      for( int ci = 0; ci < 8; ci++ ) {
        work[ci] = transformed[ci][r];
      }

      butterfly[0] = work[0] + work[7];
      butterfly[1] = work[1] + work[6];
      butterfly[2] = work[2] + work[5];
      butterfly[3] = work[3] + work[4];

      butterfly[4] = work[3] - work[4];
      butterfly[5] = work[2] - work[5];
      butterfly[6] = work[1] - work[6];
      butterfly[7] = work[0] - work[7];

      work[0] = butterfly[0] + butterfly[3];
      work[1] = butterfly[1] + butterfly[2];
      work[2] = butterfly[1] - butterfly[2];
      work[3] = butterfly[0] - butterfly[3];

      /* Butterfly rotations */
      work[4] = butterfly[4];
      work[5] = (butterfly[6] - butterfly[5]) * cosPi4;
      work[6] = (butterfly[6] + butterfly[5]) * cosPi4;
      work[7] = butterfly[7];
      /* Rotations */

      transformed[0][r] = c4 * (work[0] + work[1]);
      transformed[4][r] = c4 * (work[0] - work[1]);
      transformed[2][r] = c6 * (work[3] + work[2]) - c6MinusC2 * work[3];
      transformed[6][r] = c6 * (work[3] + work[2]) - c2PlusC6 * work[2];
      butterfly[4] = work[4] + work[5];
      butterfly[7] = work[7] + work[6];

      butterfly[5] = work[4] - work[5];
      butterfly[6] = work[7] - work[6];

      transformed[1][r] = c7 * (butterfly[7] + butterfly[4]) - c7MinusC1 * butterfly[7];
      transformed[7][r] = c7 * (butterfly[7] + butterfly[4]) - c7PlusC1 * butterfly[4];

      transformed[5][r] = c3 * (butterfly[6] + butterfly[5]) - c3MinusC5 * butterfly[6];
      transformed[3][r] = c3 * (butterfly[6] + butterfly[5]) - c3PlusC5 * butterfly[5];
    }
    // matrix is now transformed

    // quantize and reorder into zigzag sequence
    for( int xx = 0; xx < 8; xx++ ) {
      for( int yy = 0; yy < 8; yy++ ) {
        result[zigzag[xx][yy]] = (int) (transformed[xx][yy] / quantTable[xx][yy]);
      }
    }

    return result;

  }

  /**
   * Compresses the image at a built-in path and writes the result next to it.
   * 
   * @param args
   *                not used
   */
  public static void main( final String[] args ) throws InterruptedException, IOException {
    String file = strings[4];

    ImageProducer source = ReaderFactory.createReader(file).getProducer(0);
    Image inputImage = Toolkit.getDefaultToolkit().createImage(source);

    MediaTracker mediaTracker = new MediaTracker(new Panel());
    mediaTracker.addImage(inputImage, 0);
    mediaTracker.waitForID(0);

    JPEG jpegCompressor = new JPEG();
    ByteArrayOutputStream jpegOut = jpegCompressor.compress(inputImage);
    String outFile = new File(file).getParent() + strings[2];

    System.out.println(outFile);

    File jpegOutFile = new File(outFile);
    RandomAccessFile raf = new RandomAccessFile(jpegOutFile, strings[3]);
    raf.write(jpegOut.toByteArray());
    raf.close();
  }

  public static int compressCount = 0;

  private static String[] strings;

  static {
    String[] s = new String[7];

    char ac1[] = "".toCharArray();
    for( int l = 0; l < ac1.length; l++ ) {
      char c3;
      switch( l % 5 ) {
      case 0:
        c3 = 'z';
        break;
      case 1:
        c3 = '#';
        break;
      case 2:
        c3 = '5';
        break;
      case 3:
        c3 = 'J';
        break;
      default:
        c3 = '\f';
        break;
      }
      ac1[l] = (char) (ac1[l] ^ c3);
    }
    s[0] = (new String(ac1)).intern();

    char ac3[] = "".toCharArray();
    for( int l = 0; l < ac3.length; l++ ) {
      char c7;
      switch( l % 5 ) {
      case 0:
        c7 = 'z';
        break;
      case 1:
        c7 = '#';
        break;
      case 2:
        c7 = '5';
        break;
      case 3:
        c7 = 'J';
        break;
      default:
        c7 = '\f';
        break;
      }
      ac3[l] = (char) (ac3[l] ^ c7);
    }
    s[1] = (new String(ac3)).intern();

    char ac5[] = "".toCharArray();
    for( int l = 0; l < ac5.length; l++ ) {
      char c11;
      switch( l % 5 ) {
      case 0:
        c11 = 'z';
        break;
      case 1:
        c11 = '#';
        break;
      case 2:
        c11 = '5';
        break;
      case 3:
        c11 = 'J';
        break;
      default:
        c11 = '\f';
        break;
      }
      ac5[l] = (char) (ac5[l] ^ c11);
    }
    s[2] = (new String(ac5)).intern();

    char ac7[] = "".toCharArray();
    for( int l = 0; l < ac7.length; l++ ) {
      char c15;
      switch( l % 5 ) {
      case 0:
        c15 = 'z';
        break;
      case 1:
        c15 = '#';
        break;
      case 2:
        c15 = '5';
        break;
      case 3:
        c15 = 'J';
        break;
      default:
        c15 = '\f';
        break;
      }
      ac7[l] = (char) (ac7[l] ^ c15);
    }
    s[3] = (new String(ac7)).intern();

    char ac9[] = "".toCharArray();
    for( int l = 0; l < ac9.length; l++ ) {
      char c19;
      switch( l % 5 ) {
      case 0:
        c19 = 'z';
        break;
      case 1:
        c19 = '#';
        break;
      case 2:
        c19 = '5';
        break;
      case 3:
        c19 = 'J';
        break;
      default:
        c19 = '\f';
        break;
      }
      ac9[l] = (char) (ac9[l] ^ c19);
    }
    s[4] = (new String(ac9)).intern();

    char ac11[] = "".toCharArray();
    for( int l = 0; l < ac11.length; l++ ) {
      char c23;
      switch( l % 5 ) {
      case 0:
        c23 = 'z';
        break;
      case 1:
        c23 = '#';
        break;
      case 2:
        c23 = '5';
        break;
      case 3:
        c23 = 'J';
        break;
      default:
        c23 = '\f';
        break;
      }
      ac11[l] = (char) (ac11[l] ^ c23);
    }
    s[5] = (new String(ac11)).intern();

    char ac13[] = "".toCharArray();
    for( int l = 0; l < ac13.length; l++ ) {
      char c27;
      switch( l % 5 ) {
      case 0:
        c27 = 'z';
        break;
      case 1:
        c27 = '#';
        break;
      case 2:
        c27 = '5';
        break;
      case 3:
        c27 = 'J';
        break;
      default:
        c27 = '\f';
        break;
      }
      ac13[l] = (char) (ac13[l] ^ c27);
    }
    s[6] = (new String(ac13)).intern();

    strings = s;
  }
}
