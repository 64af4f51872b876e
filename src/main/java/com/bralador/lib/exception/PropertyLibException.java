package com.bralador.lib.exception;

/**
 * A properties file that PropertyLib could not read.
 */
public class PropertyLibException extends Exception {

	private static final long serialVersionUID = 1L;

	public PropertyLibException(String strMessage, Throwable objCause) {
		super(strMessage, objCause);
	}
}
