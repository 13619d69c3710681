package com.veltera.types;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicAnyLength;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An ANY LENGTH alphanumeric table. The values are kept apart from the shared memory, so length()
 * is 0 and getBytes() is the occurrence's value, of its own length.
 */
public class PicXAnyLength extends PicX implements IPicAnyLength {
	private final byte[][] values;
	/** The occurrence this item stands for, 0 for the table itself. */
	private int occurrence;

	public PicXAnyLength(String name, int occurs) {
		super(new byte[0], 0, 0, name, null, new int[] {0}, new int[] {occurs}, false);
		values = new byte[occurs + 1][];
		Arrays.fill(values, new byte[0]);
	}

	public ICobolVar intIAt(int i) {
		PicXAnyLength result = (PicXAnyLength) super.intIAt(i);
		result.occurrence = i;
		return result;
	}

	public boolean isDynamicLength() {
		return true;
	}

	public byte[] getBytes() {
		return values[occurrence].clone();
	}

	public void set(String text) {
		values[occurrence] = text.getBytes(StandardCharsets.ISO_8859_1);
	}

	public void dynSet(ICobolVar src) {
		values[occurrence] = src.getBytes();
	}

	public String toString() {
		return new String(values[occurrence], StandardCharsets.ISO_8859_1);
	}
}
