package com.veltera.rts;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader that programs come through.
 */
public class CallLoader extends URLClassLoader {
	public CallLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
}
