package com.melnolix.thorn.server.exception.ediserver.base;

/**
 * Base of the EDI server's own unchecked exceptions.
 */
public class EDIServerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EDIServerException(String message) {
		super(message);
	}
}
