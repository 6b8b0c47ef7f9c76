package com.cytania.reader.jpeg;

/**
 * Thrown when the entropy coded data of a scan ends at a DNL marker.
 */
public class ScanEndException extends Exception {
	public ScanEndException() {
	}
}
