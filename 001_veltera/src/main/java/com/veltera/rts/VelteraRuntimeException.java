package com.veltera.rts;

/**
 * A runtime error, with its number in the message.
 */
public class VelteraRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public VelteraRuntimeException(int errorNumber, String message) {
		super("Runtime error " + errorNumber + ": " + message);
	}

	public VelteraRuntimeException(int errorNumber, Throwable cause) {
		super("Runtime error " + errorNumber + ": " + cause, cause);
	}
}
