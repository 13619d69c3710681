package com.veltera.rts;

/**
 * A program that makes a new LOCAL-STORAGE for each call.
 */
public interface LocalStorageProvider {
	Object newLocalStorage();
}
