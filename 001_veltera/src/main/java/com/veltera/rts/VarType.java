package com.veltera.rts;

/**
 * Type codes of data items, as sort keys compare them.
 */
public interface VarType {
	/** Unsigned big-endian binary (COMP-X), compared byte by byte. */
	int BINARY_UNSIGNED = 10;
	/** Signed binary in the platform's byte order (COMP-5). */
	int NATIVE_SIGNED = 13;
	/** Unsigned binary in the platform's byte order. */
	int NATIVE_UNSIGNED = 14;
	int ALPHANUMERIC = 16;
}
