package com.veltera.types;

import com.veltera.rts.VarType;

/**
 * A numeric item, held as unsigned big-endian binary (COMP-X).
 */
public class NumericVar extends CobolVar {
	public NumericVar(byte[] memory, int offset, int length, String name, CobolVar parent,
			int[] steps, int[] dims, boolean isFinal) {
		super(memory, offset, length, name, parent, steps, dims, isFinal);
	}

	public int getType() {
		return VarType.BINARY_UNSIGNED;
	}

	protected long value() {
		long result = 0;
		for (int i = 0; i < length; i++)
			result = (result << 8) | (memory[offset + i] & 0xff);
		return result;
	}

	public int integer() {
		return (int) value();
	}

	/**
	 * The occurrence at the given subscripts, from 1, outermost first.
	 */
	public NumericVar at(int[] idx) {
		int off = offset;
		for (int i = 0; i < idx.length; i++)
			off += (idx[i] - 1) * steps[i];
		return (NumericVar) occurrence(off, 0);
	}

	public String toString() {
		return Long.toString(value());
	}
}
