package com.veltera.rts;

/**
 * Marks an INITIAL program.
 */
public interface IsInitial {
}
