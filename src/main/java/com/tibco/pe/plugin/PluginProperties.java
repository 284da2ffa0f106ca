package com.tibco.pe.plugin;

import com.tibco.pe.core.Engine;
import com.tibco.pe.util.EngineProperties;

import java.io.File;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

/** Provides wrapper for bw engine and system properties. 
 * BW engine properties take preference over system properties
 */
public class PluginProperties {
	/**
	 * A snapshot of System properties taken at init. Later System.setProperty calls are not seen
	 * until init runs again.
	 */
	private static EngineProperties system_properties;

	/** initialize system properties */
	public static void init() {
		system_properties = new EngineProperties();
		// init replaces the whole snapshot, so each call picks up the System properties as they
		// are now.
		system_properties.mergeProperties(System.getProperties());
	}

	/**
	 * Value property for specified key
	 * @param key
	 */
	public static String getProperty(String key) {
		return getString(key);
	}

	/**
	 * Value property for specified key
	 * @param key
	 * @param def
	 */
	public static String getProperty(String key, String def) {
		return getString(key, def);
	}
			
	/**
	 * Value property for specified key
	 * @param key
	 */
	public static String getString(String key) {
		String retVal;
		// A null engine value, or no engine properties at all, falls through to the system
		// snapshot.
		if (Engine.props != null && (retVal = Engine.props.getString(key)) != null) {
			return retVal;
		}
		return getSystemProperties().getString(key);
	}

	/**
	 * Value property for specified key
	 * @param key
	 * @param defaultValue
	 */
	public static String getString(String key, String defaultValue) {
		String retVal;
		if (Engine.props != null && (retVal = Engine.props.getString(key)) != null) {
			return retVal;
		}
		// The default applies only when both engine and system properties lack the key.
		return getSystemProperties().getString(key, defaultValue);
	}

	/**
	 * returns EngineProperties containing subset properties with keys starting
	 * with given prefix. The prefix is removed from property key in the subset
	 * Engine properties.
	 * @param prefix the supplied String acts as a prefix for the key
	 * @return the set of properties with the given prefix in the
	 * key, where the prefix is removed from the key.
	 */
	public static EngineProperties getBranch(String prefix) {
		Properties subset = new Properties();
		// The +1 covers the dot after the prefix. For example, prefix "bw.plugin" gives len 10,
		// and "bw.plugin.ftp.x" has '.' at index 9 and yields "ftp.x". "bw.pluginX.y" and a bare
		// "bw.plugin." (length 10, not greater than 10) are skipped.
		int len = prefix.length() + 1;
		
		if (Engine.props != null) {
			Enumeration keys = Engine.props.propertyNames();
			while (keys.hasMoreElements()) {
				String k = (String) keys.nextElement();
				if (len < k.length()
						&& k.startsWith(prefix) && k.charAt(len - 1) == '.') {
					String suffix = k.substring(len);
					subset.setProperty(suffix, Engine.props.getProperty(k));
				}
			}
		}
		
		// Engine keys are copied first; system keys then fill in only suffixes not already set.
		Enumeration keys = getSystemProperties().propertyNames();
		while (keys.hasMoreElements()) {
			String k = (String) keys.nextElement();
			if (len < k.length()
					&& k.startsWith(prefix) && k.charAt(len - 1) == '.') {
				String suffix = k.substring(len);
				if (!subset.containsKey(suffix)) {
					subset.setProperty(suffix, getSystemProperties().getProperty(k));
				}
			}
		}
		
		return new EngineProperties(subset);
	}

	/**
	 * returns EngineProperties containing subset properties with keys starting
	 * with given prefix. The prefix is not removed from property key in the result set
	 * @param prefix the supplied String acts as a prefix for the key
	 * @return the set of properties with the given prefix in the key
	 */
	public static EngineProperties getStartsWith(String prefix) {
		// Unlike getBranch, keys keep the prefix and need no dot after it.
		Properties subset = new Properties();

		if (Engine.props != null) {
			Enumeration keys = Engine.props.propertyNames();
			while (keys.hasMoreElements()) {
				String k = (String) keys.nextElement();
				if (k.startsWith(prefix)) {
					subset.setProperty(k, Engine.props.getProperty(k));
				}
			}
		}

		Enumeration keys = getSystemProperties().propertyNames();
		while (keys.hasMoreElements()) {
			String k = (String) keys.nextElement();
			if (k.startsWith(prefix)) {
				if (!subset.containsKey(k)) {
					subset.setProperty(k, getSystemProperties().getProperty(k));
				}
			}
		}

		return new EngineProperties(subset);
	}

	/**
	 * Boolean property for specified key
	 * @param key
	 * @param defaultValue
	 */
	public static boolean getBoolean(String key, boolean defaultValue) {
		String str;
		
		// If the key is present in engine properties, the result comes only from them. The system
		// value is not consulted even if the engine value cannot be read as a boolean.
		str = Engine.props != null ? Engine.props.getProperty(key) : null;
		if (str != null) {
			return Engine.props.getBoolean(key, defaultValue);
		}
		
		return getSystemProperties().getBoolean(key, defaultValue);
	}

	/**
	 * String property for specified key converted into filesystem path.
	 * @param key
	 */
	public static String getFilename(String key) {
		String str;
		
		str = Engine.props != null ? Engine.props.getProperty(key) : null;
		if (str != null) {
			return Engine.props.getFilename(key);
		}
		
		return getSystemProperties().getFilename(key);
	}

	/**
	 * String property for specified key converted into filesystem path.
	 * @param key
	 * @param defaultValue
	 */
	public static String getFilename(String key, String defaultValue) {
		String str;

		str = Engine.props != null ? Engine.props.getProperty(key) : null;
		if (str != null) {
			return Engine.props.getFilename(key, defaultValue);
		}

		return getSystemProperties().getFilename(key, defaultValue);
	}

	/**
	 * File property for specified key
	 * @param key
	 * @param defaultValue
	 */
	public static File getFile(String key, File defaultValue) {
		String str;

		str = Engine.props != null ? Engine.props.getProperty(key) : null;
		if (str != null) {
			return Engine.props.getFile(key, defaultValue);
		}

		return getSystemProperties().getFile(key, defaultValue);
	}

	/**
	 * Long property for specified key
	 *	@param key
	 *	@param defaultValue
	 */
	public static long getLong(String key, int defaultValue) {
		// The int default is widened to long.
		String str;

		str = Engine.props != null ? Engine.props.getProperty(key) : null;
		if (str != null) {
			return Engine.props.getLong(key, defaultValue);
		}

		return getSystemProperties().getLong(key, defaultValue);
	}
	
	/**
	 * Int property for specified key
	 *	@param key
	 */
	public static int getInt(String key, int defaultValue) {
		String str;

		str = Engine.props != null ? Engine.props.getProperty(key) : null;
		if (str != null) {
			return Engine.props.getInt(key, defaultValue);
		}

		return getSystemProperties().getInt(key, defaultValue);
	}
	
	/**
	 * Double property for specified key
	 *	@param key
	 */
	public static double getDouble(String key, double defaultValue) {
		String str;

		str = Engine.props != null ? Engine.props.getProperty(key) : null;
		if (str != null) {
			return Engine.props.getDouble(key, defaultValue);
		}

		return getSystemProperties().getDouble(key, defaultValue);
	}
	
	/**
	 * lists the current engine and system properties.
	 * @param out a PrintWriter object
	 */
	public static void list(PrintWriter out) {
		// Engine properties are listed first, then the system snapshot.
		out.println("-- listing engine properties --");
		if (Engine.props != null) {
			Engine.props.list(out);
		}
		out.println("-- listing system properties --");
		getSystemProperties().list(out);
	}

	private static EngineProperties getSystemProperties() {
		// Built on first use if init was never called.
		if (system_properties == null) {
			init();
		}
		return system_properties;
	}

}
