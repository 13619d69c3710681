package com.veltera.rts;

/**
 * An ANY LENGTH item: each occurrence holds a value of its own length.
 */
public interface IPicAnyLength extends ICobolVar {
}
