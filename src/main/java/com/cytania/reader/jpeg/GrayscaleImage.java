/*
 * Names the single channel of a one-component frame and reports no color channels, returning an
 * empty index array.
 */
package com.cytania.reader.jpeg;

/**
 * GrayscaleImage<br>
 */
class GrayscaleImage extends MCUImage
{
  static final String[] CHANNEL_NAMES = {"Y"};

  public GrayscaleImage(JpegFrameHeader h)
  {
    super(h);
  }

  @Override
  public int[] getColorIndices()
  {
    return new int[0];
  }

  @Override
  public String getChannelName(int index)
  {
    return CHANNEL_NAMES[index];
  }
}
