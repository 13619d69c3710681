package com.veltera.rts;

/**
 * Stands for a stack frame whose class failed to link.
 */
public final class Unloaded {
	private Unloaded() {
	}
}
