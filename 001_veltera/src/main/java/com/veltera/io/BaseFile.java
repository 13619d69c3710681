package com.veltera.io;

/**
 * Base of the files that COBOL programs use.
 */
public abstract class BaseFile {
}
