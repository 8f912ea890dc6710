package com.melnolix.thorn.server.exception;

/**
 * A business rule refused the operation; unchecked, so it rolls the transaction back.
 */
public class OriginalBusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public OriginalBusinessException(String message) {
		super(message);
	}
}
