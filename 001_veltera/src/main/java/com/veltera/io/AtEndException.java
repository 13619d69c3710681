package com.veltera.io;

/**
 * The end of a file or sort: status "10".
 */
public class AtEndException extends CobolIOException {
	private static final long serialVersionUID = 1L;

	private AtEndException(String message) {
		super(message, null);
	}

	public static void get(DataStream ds, int operation) {
		fail(new AtEndException("operation " + operation + ": at end"), ds, "10", "00");
	}
}
