package com.veltera.rts;

import java.util.Hashtable;

/**
 * Holds the runtime's one instance of each class asked for, made on first use.
 */
public class VelteraSystem {
	private static final Hashtable<Class, Object> instances = new Hashtable<Class, Object>();

	public static synchronized Object get(Class clazz) {
		Object result = instances.get(clazz);
		if (result == null) {
			try {
				result = clazz.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				return null;
			}
			instances.put(clazz, result);
		}
		return result;
	}
}
