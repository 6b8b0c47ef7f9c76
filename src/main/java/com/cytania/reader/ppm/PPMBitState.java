package com.cytania.reader.ppm;

class PPMBitState {

  int currentByte;

  int bitIndex = -1;
}
