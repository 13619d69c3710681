package com.veltera.rts;

/**
 * A coverage tool's class loader, which hands out the class bytes as they were before
 * instrumentation.
 */
public interface ICoverageClassLoader {
	byte[] getOriginalBytes(String className);
}
