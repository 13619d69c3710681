package com.veltera.rts;

/**
 * Marks a resident program.
 */
public interface IsResident {
}
