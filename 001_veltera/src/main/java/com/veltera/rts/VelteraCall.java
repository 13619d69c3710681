package com.veltera.rts;

/**
 * A program that can be called.
 */
public interface VelteraCall {
	Object call(Object[] argv);

	void perform(int from, int to);

	void finalize();

	/** Closes the program's files; a program without files has none to close. */
	default void closeFiles() {
	}
}
