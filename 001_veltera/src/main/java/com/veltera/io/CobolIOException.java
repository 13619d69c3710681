package com.veltera.io;

/**
 * An I/O error of a DataStream. The get methods set the stream's status, then throw.
 */
public class CobolIOException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	protected CobolIOException(String message, Throwable cause) {
		super(message, cause);
	}

	protected static void fail(CobolIOException ex, DataStream ds, String status, String extended) {
		ds.setFileStatus(status);
		ds.setExtendedStatus(extended);
		ds.setStatusMessage(ex.getMessage());
		ds.setLastException(ex);
		throw ex;
	}

	/**
	 * An I/O failure: permanent error, status "30".
	 */
	public static void get(Exception cause, DataStream ds, int operation) {
		fail(new CobolIOException("operation " + operation + ": " + cause, cause), ds, "30", "00");
	}

	/**
	 * Error errno of the runtime: status "30", with errno as the extended status.
	 */
	public static void get(int errno, String message, DataStream ds, int operation) {
		fail(new CobolIOException("operation " + operation + ": error " + errno
				+ (message == null ? "" : " " + message), null), ds, "30", String.valueOf(errno));
	}
}
