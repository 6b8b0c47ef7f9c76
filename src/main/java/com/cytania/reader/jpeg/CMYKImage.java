/*
 * Names the four channels of a CMYK frame and reports channels 0, 1 and 2 as color channels.
 */
package com.cytania.reader.jpeg;

/**
 * CMYKImage<br>
 */
class CMYKImage extends MCUImage
{
  static final String[] CHANNEL_NAMES = {"C", "M", "Y", "K"};

  public CMYKImage(JpegFrameHeader h)
  {
    super(h);
  }

  public int[] getColorIndices()
  {
    return new int[]{0, 1, 2};
  }

  public String getChannelName(int index)
  {
    return CHANNEL_NAMES[index];
  }
}
