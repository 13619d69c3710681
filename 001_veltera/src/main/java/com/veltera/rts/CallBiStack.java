package com.veltera.rts;

/**
 * The active calls of a thread, kept in ThreadDependingData.
 */
public class CallBiStack {
}
