/*
 * Loads runtime.properties from this class's package once, when the class initializes, and reads
 * integer version fields from it. A missing resource or a failed read stops the class from
 * initializing.
 */
package com.veltera.rts;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The runtime's version numbers, read from runtime.properties beside this class.
 */
public class RuntimeProperties {
	private static final Properties properties = new Properties();

	static {
		// For a missing resource this gives null, and load then throws the NullPointerException
		// caught below.
		try (InputStream is = RuntimeProperties.class.getResourceAsStream("runtime.properties")) {
			properties.load(is);
		} catch (IOException | NullPointerException e) {
			throw new ExceptionInInitializerError("runtime.properties: " + e);
		}
	}

	private static int number(String name) {
		// A key that is absent gives a NullPointerException, and a value that is not a number
		// gives a NumberFormatException. Spaces around the number are accepted.
		return Integer.parseInt(properties.getProperty(name).trim());
	}

	public static int getVersionNumber() {
		return number("version");
	}

	public static int getReleaseNumber() {
		return number("release");
	}

	public static int getSpNumber() {
		return number("servicepack");
	}

	public static int getBuildMainNumber() {
		return number("build");
	}

	/**
	 * version.release.servicepack.build, e.g. "3.1.0.261".
	 */
	public static String getFullVersionNumber() {
		return getVersionNumber() + "." + getReleaseNumber() + "." + getSpNumber() + "." + getBuildMainNumber();
	}
}
