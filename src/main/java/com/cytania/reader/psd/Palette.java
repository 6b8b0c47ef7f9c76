/*
 * Holds a color table and returns the entry at a given index; an index outside the array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.cytania.reader.psd;

class Palette {

	int[] values;

	public Palette(int[] values) {
		this.values = values;
	}

	int lookup(int index) {
		return values[index];
	}
}
