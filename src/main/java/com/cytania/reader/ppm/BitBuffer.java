/*
 * readBit state: the current byte and the next bit index, counting 7 down to 0; -1 makes readBit
 * load a new byte.
 */
package com.cytania.reader.ppm;

class BitBuffer {

  int currentByte;

  int bitIndex = -1;
}
