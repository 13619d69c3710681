/*
 * Reads and writes the item's bytes in the order set by ".little_endian", which defaults to the
 * platform's byte order. Signed items are sign-extended.
 */
package com.veltera.types;

import com.veltera.rts.Config;
import com.veltera.rts.VarType;

/**
 * A binary item in the byte order of Config ".little_endian" (COMP-5).
 */
public class Pic9Comp_5 extends NumericVar {
	/**
	 * This is read once, when the class loads; a later setProperty does not change it.
	 */
	private static final boolean littleEndian = Config.getProperty(".little_endian", Config.LITTLE_ENDIAN);
	private final boolean signed;

	public Pic9Comp_5(byte[] memory, int offset, int length, boolean signed, int digits, int scale,
			CobolVar parent, int[] steps, int[] dims, boolean redefines, boolean isFinal) {
		super(memory, offset, length, null, parent, steps, dims, isFinal);
		this.signed = signed;
	}

	public int getType() {
		return signed ? VarType.NATIVE_SIGNED : VarType.NATIVE_UNSIGNED;
	}

	protected long value() {
		long result = 0;
		for (int i = 0; i < length; i++)
			result = (result << 8) | (memory[offset + (littleEndian ? length - 1 - i : i)] & 0xff);
		// Sign extension for a 2-byte item: bytes FF FE read as 65534, and shifting left and then
		// right by 48 gives -2.
		int shift = 64 - 8 * length;
		return signed && shift > 0 ? (result << shift) >> shift : result;
	}

	public void set(long value) {
		for (int i = 0; i < length; i++) {
			// The lowest byte goes first to the low end, and bytes of value past length are
			// dropped.
			memory[offset + (littleEndian ? i : length - 1 - i)] = (byte) value;
			value >>= 8;
		}
	}
}
