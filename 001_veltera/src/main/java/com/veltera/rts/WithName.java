/*
 * An object that reports a name through getName.
 */
package com.veltera.rts;

public interface WithName {
	String getName();
}
