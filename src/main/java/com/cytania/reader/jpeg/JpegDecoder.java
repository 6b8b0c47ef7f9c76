package com.cytania.reader.jpeg;

import java.io.IOException;

/**
 * Interface encapsulating methods that must be implemented by all JPEG
 * decoders.
 */
interface JpegDecoder
{
  /**
   * Decode one frame.
   */
  void decodeFrame() throws IOException, ScanEndException, BadFormatException;

  /**
   * Set the subsampling scale.
   */
  void setSubsampling(int subsampling);

  int getSubsampling();
/**
 * Sets if decoder should decode faster then without good quality<br>
 * @param quality 0 - fast, bad quality, 1 - slower, good quality
 */
  public void setQuality(int quality);

  public int getQuality();

   /**
    * The two values for setQuality, matching the 0 and 1 described there.
    */
   final static int SPEED=0;
   final static int QUALITY=1;
}
