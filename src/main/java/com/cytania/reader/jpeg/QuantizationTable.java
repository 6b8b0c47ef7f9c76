/*
 * Holds one quantization table: its precision, the Tq value and its entries in qnt.
 */
package com.cytania.reader.jpeg;

public class QuantizationTable {
    byte precision;
    public byte Tq;
    public int[] qnt;

    public QuantizationTable(byte precision, byte tq, int[] qnt) {
        this.precision = precision;
        Tq = tq;
        this.qnt = qnt;
    }
}
