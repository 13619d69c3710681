package com.veltera.rts;

import java.nio.ByteOrder;
import java.util.Properties;

/**
 * Runtime settings. A key that starts with '.' stands for the same key under "veltera". Values set
 * with setProperty come first, then -D system properties, then the runtime's own defaults.
 */
public class Config {
	/** True when the platform's byte order is little-endian. */
	public static final boolean LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

	private static final Properties properties = new Properties();
	private static final Properties defaults = new Properties();

	static {
		defaults.setProperty("veltera.runtime.version", RuntimeProperties.getFullVersionNumber());
		defaults.setProperty("veltera.runtime.cs.version", Version.getCsVersion());
	}

	private static String fullKey(String key) {
		return key.startsWith(".") ? "veltera" + key : key;
	}

	public static String getProperty(String key, String def) {
		key = fullKey(key);
		String value = properties.getProperty(key);
		if (value == null)
			value = System.getProperty(key);
		if (value == null)
			value = defaults.getProperty(key);
		return value == null ? def : value;
	}

	public static boolean getProperty(String key, boolean def) {
		String value = getProperty(key, (String) null);
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}

	public static int getProperty(String key, int def) {
		String value = getProperty(key, (String) null);
		try {
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Reads key, and key2 when key is unset.
	 */
	public static boolean getProperty(String key, String key2, boolean def) {
		return getProperty(key, (String) null) != null ? getProperty(key, def) : getProperty(key2, def);
	}

	public static void setProperty(String key, String value) {
		properties.setProperty(fullKey(key), value);
	}
}
