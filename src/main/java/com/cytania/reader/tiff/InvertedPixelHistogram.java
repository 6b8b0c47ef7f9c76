/*
 * Tallies one byte per pixel into a 256-bin histogram, counting the raw value when invert is
 * nonzero and 255 minus the value when it is zero.
 */
package com.cytania.reader.tiff;

class InvertedPixelHistogram extends PixelHistogram {
	int invert;
	
	public InvertedPixelHistogram(int[] histogram, int bpp, int byteOrder, int invert) {
		super(histogram, bpp, byteOrder);
		this.invert = invert;
	}
	
	public void count(int offset, byte[] rowData, int width) {
		if(invert != 0){
			for(int i=0; i<width; i++){
				histogram[rowData[offset + i] & 0xff]++;
			}
		}
		else{
			for(int i=0; i<width; i++){
				int ind = 255-(rowData[offset + i] & 0xff);
				histogram[ind]++;
			}
		}
	}
}
