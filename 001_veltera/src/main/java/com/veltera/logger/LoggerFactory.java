/*
 * Makes a new Logger for the given trace level bit on each call.
 */
package com.veltera.logger;

public class LoggerFactory {
	public static Logger get(int level) {
		return new Logger(level);
	}
}
