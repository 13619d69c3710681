package com.veltera.io;

/**
 * A file or sort whose status the I/O exceptions set.
 */
public interface DataStream {
	void setFileStatus(String fs);

	void setExtendedStatus(String fs);

	void setStatusMessage(String msg);

	void setLastException(CobolIOException ex);
}
