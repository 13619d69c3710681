package com.veltera.rts;

/**
 * A program with ENTRY points, called by their number.
 */
public interface WithEntryPoints extends VelteraCall {
	String[] getEntryPoints();

	Object call(int entrypoint, Object[] arg);
}
