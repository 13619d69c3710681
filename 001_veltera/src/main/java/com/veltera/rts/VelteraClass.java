package com.veltera.rts;

/**
 * A compiled object that tells the runtime build it was compiled at and the one it requires.
 */
public interface VelteraClass {
	int velteraVersion();

	int velteraRequired();
}
