/*
 * Reads or writes fixed-length records on the file named by the trimmed text of the path item,
 * opened for INPUT or OUTPUT. Each successful open, read, write or close sets the status item to
 * "00". On failure, CobolIOException or AtEndException fill in the status, extended status,
 * message and last exception through the DataStream setters and then throw, so the "00" step is
 * skipped.
 */
package com.veltera.io;

import com.veltera.rts.ICobolVar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A sequential file of fixed-length records, one after another, at the path that its name item
 * holds.
 */
public class CobolFile extends BaseFile implements DataStream {
	public static final int INPUT = 0;
	public static final int OUTPUT = 1;

	private final String logicName;
	private final ICobolVar path;
	private final int recSize;
	private final ICobolVar fileStatus;
	private String extendedStatus = "00";
	private String statusMessage = "";
	private CobolIOException lastException;
	private InputStream in;
	private OutputStream out;

	public CobolFile(String logicName, ICobolVar path, int recSize, ICobolVar fileStatus) {
		this.logicName = logicName;
		this.path = path;
		this.recSize = recSize;
		this.fileStatus = fileStatus;
	}

	public void open(int mode) {
		// A fixed-length name item holds padding, so "data.txt    " opens data.txt.
		String name = path.toString().trim();
		try {
			if (mode == INPUT)
				in = new BufferedInputStream(new FileInputStream(name));
			else
				out = new BufferedOutputStream(new FileOutputStream(name));
		} catch (IOException ex) {
			// This sets status "30" and throws, so the "00" below is reached only when the stream
			// opened.
			CobolIOException.get(ex, this, 1);
		}
		setFileStatus("00");
	}

	/**
	 * The next record; AtEndException past the last whole record.
	 */
	public byte[] read() {
		byte[] rec = new byte[recSize];
		try {
			// A short last record counts as the end: with recSize 80 and 30 bytes left, readNBytes
			// returns 30 and AtEndException sets status "10".
			if (in.readNBytes(rec, 0, recSize) < recSize)
				AtEndException.get(this, 6);
		} catch (IOException ex) {
			CobolIOException.get(ex, this, 6);
		}
		setFileStatus("00");
		return rec;
	}

	/**
	 * Writes rec as one record, cut or padded with spaces to the record length.
	 */
	public void write(byte[] rec) {
		// copyOf cuts a longer rec or zero-pads a shorter one, and the fill turns that padding
		// into spaces: recSize 5 and "AB" give "AB   ".
		byte[] data = Arrays.copyOf(rec, recSize);
		if (rec.length < recSize)
			Arrays.fill(data, rec.length, recSize, (byte) ' ');
		try {
			out.write(data);
		} catch (IOException ex) {
			CobolIOException.get(ex, this, 3);
		}
		setFileStatus("00");
	}

	public void close() {
		// Both streams are nulled in finally even when a close fails, so a later close has nothing
		// left to close.
		try {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		} catch (IOException ex) {
			CobolIOException.get(ex, this, 2);
		} finally {
			in = null;
			out = null;
		}
		setFileStatus("00");
	}

	public void setFileStatus(String fs) {
		// Without a status item, status changes are dropped.
		if (fileStatus != null)
			fileStatus.set(fs);
	}

	public void setExtendedStatus(String fs) {
		extendedStatus = fs;
	}

	public void setStatusMessage(String msg) {
		// The logical name prefixes the text, e.g. "IN-FILE: operation 6: at end".
		statusMessage = logicName + ": " + msg;
	}

	public void setLastException(CobolIOException ex) {
		lastException = ex;
	}
}
