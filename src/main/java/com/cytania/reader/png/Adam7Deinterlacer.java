package com.cytania.reader.png;

import java.io.IOException;
import java.io.InputStream;

class Adam7Deinterlacer {
  int width;
  int height;
  int bitDepth;
  int scanlineBytes;

  public Adam7Deinterlacer(int bd, int width, int height, int scanlineBytes) {
    this.bitDepth = bd;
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

    if (width < 0 || height < 0 || (long) width * height > Integer.MAX_VALUE) {
      throw new IOException("Invalid image size: " + width + "x" + height);
    }

    int p1w = width / 8;
    int p2w = width / 4;
    int p3w = width / 2;

    if (width % 8 != 0) {
      ++p1w;
      ++p2w;
      ++p3w;
    }

    if (bitDepth < 0 || (long) p3w * bitDepth / 8 + 1 > Integer.MAX_VALUE) {
      throw new IOException("Invalid row length");
    }

    int[] buf = new int[width];
    // row lengths for passes 1-2, 3-4 and 5-6
    int w1 = p1w * bitDepth / 8 + 1;
    int w2 = p2w * bitDepth / 8 + 1;
    int w3 = p3w * bitDepth / 8 + 1;

    int[] img = new int[width * height];
    try {
      readPass1(height, width, img, reader, new UnfilterInputStream(in, bitDepth, w1), buf);
      readPass2(height, width, img, reader, new UnfilterInputStream(in, bitDepth, w1), buf);
      readPass3(height, width, img, reader, new UnfilterInputStream(in, bitDepth, w2), buf);
      readPass4(height, width, img, reader, new UnfilterInputStream(in, bitDepth, w2), buf);
      readPass5(height, width, img, reader, new UnfilterInputStream(in, bitDepth, w3), buf);
      readPass6(height, width, img, reader, new UnfilterInputStream(in, bitDepth, w3), buf);
      readPass7(height, width, img, reader, new UnfilterInputStream(in, bitDepth, scanlineBytes), buf);

    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return img;
  }

  private void readPass1(int h, int w, int[] img, PixelReader reader, UnfilterInputStream in, int[] buf) throws IOException {
    for (int y = 0; y < h; y += 8) {
      for (int x = 0; x < w; x += 8) {
        int v = reader.readPixel(in);
        for (int z = 0; z < 8; z++) {
          if (x + z < buf.length) {
            buf[(x + z)] = v;
            for (int y1 = 0; y1 < 8; y1++) {
              if ((y + y1 < getHeight()) && (x + z < getWidth())) {
                img[((y + y1) * buf.length + x + z)] = v;
              }
            }
          }
        }
      }
    }
  }

  private void readPass2(int h, int w, int[] img, PixelReader reader, UnfilterInputStream in, int[] buf) throws IOException {
    for (int y = 0; y < h; y += 8) {
      for (int x = 0; x < w; x += 8) {
        int v = reader.readPixel(in);
        for (int z = 4; z < 8; z++) {
          if (x + z < buf.length) {
            buf[(x + z)] = v;
            for (int y1 = 0; y1 < 4; y1++) {
              if ((y + y1 < getHeight()) && (x + z < getWidth())) {
                img[((y + y1) * buf.length + x + z)] = v;
              }
            }
          }
        }
      }
    }
  }

  private void readPass3(int h, int w, int[] img, PixelReader reader, UnfilterInputStream in, int[] buf) throws IOException {
    for (int y = 0; y < h; y += 8) {
      for (int x = 0; x < w; x += 4) {
        int v = reader.readPixel(in);
        for (int z = 0; z < 4; z++) {
          if (x + z < buf.length) {
            buf[(x + z)] = v;
            for (int y1 = 4; y1 < 8; y1++) {
              if ((y + y1 < getHeight()) && (x + z < getWidth())) {
                img[((y + y1) * buf.length + x + z)] = v;
              }
            }
          }
        }
      }
    }
  }

  private void readPass4(int h, int w, int[] img, PixelReader reader, UnfilterInputStream in, int[] buf) throws IOException {
    for (int y = 0; y < h; y += 4) {
      for (int x = 2; x < w; x += 4) {
        int v = reader.readPixel(in);
        for (int z = 0; z < 2; z++) {
          if (x + z < buf.length) {
            buf[(x + z)] = v;
            for (int y1 = 0; y1 < 2; y1++) {
              if ((y + y1 < getHeight()) && (x + z < getWidth())) {
                img[((y + y1) * buf.length + x + z)] = v;
              }
            }
          }
        }
      }
    }
  }

  private void readPass5(int h, int w, int[] img, PixelReader reader, UnfilterInputStream in, int[] buf) throws IOException {
    for (int y = 2; y < h; y += 4) {
      for (int x = 0; x < w; x += 2) {
        int v = reader.readPixel(in);
        buf[x] = v;
        for (int z = 0; z < 2; z++) {
          for (int y1 = 0; y1 < 2; y1++) {
            if ((y + y1 < getHeight()) && (x + z < getWidth())) {
              img[((y + y1) * buf.length + x + z)] = v;
            }
          }
        }
      }
    }
  }

  private void readPass6(int h, int w, int[] img, PixelReader reader, UnfilterInputStream in, int[] buf) throws IOException {
    for (int y = 0; y < h; y += 2) {
      for (int x = 1; x < w; x += 2) {
        int v = reader.readPixel(in);
        buf[x] = v;
        if ((y < getHeight()) && (x < getWidth())) {
          img[(y * buf.length + x)] = v;
        }
      }
    }
  }

  private void readPass7(int h, int w, int[] img, PixelReader reader, UnfilterInputStream in, int[] buf) throws IOException {
    for (int y = 1; y < h; y += 2) {
      for (int x = 0; x < w; x++) {
        int v = reader.readPixel(in);
        buf[x] = v;
        if ((y < getHeight()) && (x < getWidth())) {
          img[(y * buf.length + x)] = v;
        }
      }
    }
  }
}
