package com.veltera.interfaces.debugger;

import java.io.Serializable;

/**
 * A node of a debugger variable tree.
 */
public interface ITreeNodeExtension extends Serializable {
}
