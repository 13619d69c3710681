package com.veltera.io;

import com.veltera.rts.DynamicSort;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.SortKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

/**
 * Sorts in memory: the records released, or read from the USING files, are ordered at endInput,
 * then returned one by one or written to each GIVING file.
 */
public class DynamicJavaSort implements DynamicSort {
	private ICobolVar record;
	private SortKey key;
	private CobolFile[] giving;
	private final Vector<ItemToSort> records = new Vector<ItemToSort>();
	private int next;
	private int errno;

	/**
	 * With USING files, reads them all and sorts at once.
	 */
	public int initSort(String path, ICobolVar record, SortKey key, CobolFile[] using,
			ICobolVar[] uNames, CobolFile[] giving, ICobolVar[] gNames) {
		this.record = record;
		this.key = key;
		this.giving = giving;
		if (using == null || using.length == 0)
			return 1;
		for (CobolFile f : using) {
			f.open(CobolFile.INPUT);
			try {
				while (true)
					records.addElement(new ItemToSort(key.keyArray, f.read()));
			} catch (AtEndException e) {
			}
			f.close();
		}
		return endInput();
	}

	public int releaseRecord(int length) {
		records.addElement(new ItemToSort(key.keyArray, Arrays.copyOf(record.getBytes(), length)));
		return 1;
	}

	/**
	 * Sorts, and writes the records to each GIVING file.
	 */
	public int endInput() {
		Collections.sort(records);
		next = 0;
		if (giving != null) {
			for (CobolFile f : giving) {
				f.open(CobolFile.OUTPUT);
				for (ItemToSort item : records)
					f.write(item.memory);
				f.close();
			}
		}
		return 1;
	}

	/**
	 * -1 with errno 110 past the last record.
	 */
	public int returnRecord() {
		if (next >= records.size()) {
			errno = 110;
			return -1;
		}
		record.setUsingMaxLen(records.elementAt(next++).memory);
		return 1;
	}

	public int endOutput() {
		records.removeAllElements();
		return 1;
	}

	public int getCobErrno() {
		return errno;
	}
}
