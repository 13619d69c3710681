package com.veltera.rts;

import com.veltera.io.CobolFile;

/**
 * Does the work of a SORT for CobolSort. Each call answers 1 on success; a negative returnRecord
 * is the end (errno 110) or an error, whose number getCobErrno gives.
 */
public interface DynamicSort {
	int initSort(String path, ICobolVar record, SortKey key, CobolFile[] using, ICobolVar[] uNames,
			CobolFile[] giving, ICobolVar[] gNames);

	/** Releases the first length bytes of the record item. */
	int releaseRecord(int length);

	/** Puts the next sorted record into the record item. */
	int returnRecord();

	int endInput();

	int endOutput();

	int getCobErrno();
}
