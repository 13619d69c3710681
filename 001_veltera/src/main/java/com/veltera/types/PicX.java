/*
 * Alphanumeric item over a slice of shared memory: getType reports ALPHANUMERIC, and toString
 * decodes length bytes from offset as ISO-8859-1, one char per byte.
 */
package com.veltera.types;

import com.veltera.rts.VarType;

import java.nio.charset.StandardCharsets;

/**
 * An alphanumeric item.
 */
public class PicX extends CobolVar {
	public PicX(byte[] memory, int offset, int length, String name, CobolVar parent, int[] steps,
			int[] dims, boolean isFinal) {
		super(memory, offset, length, name, parent, steps, dims, isFinal);
	}

	public int getType() {
		return VarType.ALPHANUMERIC;
	}

	public String toString() {
		return new String(memory, offset, length, StandardCharsets.ISO_8859_1);
	}
}
