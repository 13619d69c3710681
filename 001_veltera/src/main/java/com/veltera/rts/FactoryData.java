package com.veltera.rts;

import java.util.Hashtable;

/**
 * The runtime's data shared by all threads.
 */
public class FactoryData {
	/** Each program instance and its LeveledRecursiveCall wrapper. */
	public Hashtable recurCallList = new Hashtable();
	/** The run's command line arguments. */
	public String[] gArgs;
}
