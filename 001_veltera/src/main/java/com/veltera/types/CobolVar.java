package com.veltera.types;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Base of the data items. An item made over a parent shares the parent's memory at the parent's
 * offset plus its own; steps and dims are the OCCURS steps and counts, outermost first.
 */
public abstract class CobolVar implements ICobolVar, Cloneable {
	protected byte[] memory;
	protected int offset;
	protected int length;
	protected final String name;
	private final CobolVar parent;
	protected int[] steps;
	protected int[] dims;
	private final boolean isFinal;

	protected CobolVar(byte[] memory, int offset, int length, String name, CobolVar parent,
			int[] steps, int[] dims, boolean isFinal) {
		this.memory = parent == null ? memory : parent.memory;
		this.offset = parent == null ? offset : parent.offset + offset;
		this.length = length;
		this.name = name;
		this.parent = parent;
		this.steps = steps;
		this.dims = dims;
		this.isFinal = isFinal;
	}

	public int getOffset() {
		return offset;
	}

	public int length() {
		return length;
	}

	public int getMaxLength() {
		return length;
	}

	public int getLastDimension() {
		return dims == null ? 0 : dims[dims.length - 1];
	}

	public boolean isFinal() {
		return isFinal;
	}

	public CobolVar getParent() {
		return parent;
	}

	public boolean isDynamicLength() {
		return false;
	}

	public byte[] getBytes() {
		return Arrays.copyOfRange(memory, offset, offset + length);
	}

	public void set(byte[] src, int srcOffset, int len, boolean pad) {
		int n = Math.min(len, length);
		System.arraycopy(src, srcOffset, memory, offset, n);
		if (pad)
			Arrays.fill(memory, offset + n, offset + length, (byte) ' ');
	}

	public void set(String text) {
		setUsingMaxLen(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	public void setUsingMaxLen(byte[] src) {
		set(src, 0, src.length, true);
	}

	public void dynSet(ICobolVar src) {
		setUsingMaxLen(src.getBytes());
	}

	/**
	 * Throws runtime error 153 for an item with no OCCURS.
	 */
	public ICobolVar intIAt(int i) {
		if (dims == null)
			throw new VelteraRuntimeException(153, name + " is not a table");
		int last = dims.length - 1;
		return occurrence(offset + (i - 1) * steps[last], last);
	}

	/**
	 * A copy of this item at newOffset, keeping the first dimensions of its OCCURS.
	 */
	protected CobolVar occurrence(int newOffset, int dimensions) {
		CobolVar result;
		try {
			result = (CobolVar) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
		result.offset = newOffset;
		result.steps = dimensions == 0 ? null : Arrays.copyOf(steps, dimensions);
		result.dims = dimensions == 0 ? null : Arrays.copyOf(dims, dimensions);
		return result;
	}

	/**
	 * Writes "name = value" and eol.
	 */
	public void dump(StringBuffer buffer, String eol) {
		buffer.append(name).append(" = ").append(toString()).append(eol);
	}
}
