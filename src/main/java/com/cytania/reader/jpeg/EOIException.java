package com.cytania.reader.jpeg;

/**
 * Thrown when the decoder reaches the end of the image.
 */
public class EOIException extends Exception {
	public EOIException() {
	}

	public EOIException(String message) {
		super(message);
	}
}
