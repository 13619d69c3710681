package com.veltera.io;

import com.veltera.rts.SortKeyItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A temporary file of fixed-length records, where a sort spills what does not fit in memory.
 */
public class SortFile {
	private final int recSize;
	private final SortKeyItem[] keys;
	private File file;
	private DataOutputStream out;
	private DataInputStream in;
	private boolean atEnd;
	/** The record that read brought in. */
	public ItemToSort buffer;

	public SortFile(int recSize, SortKeyItem[] keys) {
		this.recSize = recSize;
		this.keys = keys;
	}

	public void create() throws IOException {
		file = File.createTempFile("vsort", ".tmp");
		file.deleteOnExit();
		out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
	}

	public void write(ItemToSort item) throws IOException {
		out.write(item.memory, 0, recSize);
	}

	public void close() {
		try {
			out.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void openRead() throws IOException {
		in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		atEnd = false;
	}

	/**
	 * Reads the next record into buffer, or sets isAtEnd.
	 */
	public void read() throws IOException {
		byte[] mem = new byte[recSize];
		try {
			in.readFully(mem);
			buffer = new ItemToSort(keys, mem);
		} catch (EOFException e) {
			atEnd = true;
		}
	}

	public boolean isAtEnd() {
		return atEnd;
	}

	/**
	 * Closes the file and deletes it.
	 */
	public void finalize() {
		try {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		} catch (IOException e) {
		}
		if (file != null)
			file.delete();
	}
}
