package com.veltera.rts;

/**
 * Marks a compiled module class whose frames belong to a program.
 */
public interface VelteraModule {
}
