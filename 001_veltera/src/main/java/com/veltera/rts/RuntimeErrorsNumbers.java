package com.veltera.rts;

/**
 * Marks the classes that raise numbered runtime errors through VelteraRuntimeException.
 */
public interface RuntimeErrorsNumbers {
}
