package com.veltera.rts;

/**
 * A COBOL data item: a view of length bytes at an absolute offset in a shared memory.
 */
public interface ICobolVar {
	int getOffset();

	int length();

	int getMaxLength();

	/** The count of the last OCCURS dimension, 0 for an item that is no table. */
	int getLastDimension();

	/** The item's type code, as VarType lists them. */
	int getType();

	/** Occurrence i (from 1) of the last OCCURS dimension. */
	ICobolVar intIAt(int i);

	/** A copy of the item's bytes. */
	byte[] getBytes();

	/** Copies len bytes of src from srcOffset into the item; pad fills the rest with spaces. */
	void set(byte[] src, int srcOffset, int len, boolean pad);

	void set(String text);

	/** Fills the item from src, padding with spaces. */
	void setUsingMaxLen(byte[] src);

	boolean isDynamicLength();

	/** Moves the value of src into this item. */
	void dynSet(ICobolVar src);
}
