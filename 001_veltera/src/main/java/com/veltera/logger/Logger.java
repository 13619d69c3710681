package com.veltera.logger;

import com.veltera.rts.Config;

/**
 * Writes trace lines of one trace level to System.err.
 */
public class Logger {
	private final int level;

	Logger(int level) {
		this.level = level;
	}

	/**
	 * Writes msg when the level's bit is set in Config ".tracelevel".
	 */
	public void info(String msg) {
		if ((Config.getProperty(".tracelevel", 0) & level) != 0)
			System.err.println(msg);
	}
}
