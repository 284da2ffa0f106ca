package com.tibco.pe.util;

import java.lang.reflect.Method;

public class Shutdown {

	// Clears the plugins' trusted certificates cache, if that class can be loaded.
	public static void clearPluginCache(ClassLoader loader) {
		// Loaded by reflection, and any failure, including a missing class, is ignored.
		try {
			Class cl = loader.loadClass("com.tibco.plugin.share.security.TrustedCertsCache");
			Method mathod = cl.getMethod("clear", null);
			mathod.invoke(null, null);
		} catch (Exception ig) {
			// Ignore
		}
	}
}
