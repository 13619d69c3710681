package com.veltera.interfaces.debugger;

import java.io.Serializable;

/**
 * A debugger variable tree, sent whole to the debugger.
 */
public interface ITree extends Serializable {
}
