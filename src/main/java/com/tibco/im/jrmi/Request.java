/*
 * Serializable map-like request carried across the RMI call to the manager.
 */
package com.tibco.im.jrmi;

import java.io.Serializable;
import java.util.Set;

public interface Request extends Serializable {
	//	Map type
	Object get(Object key);
	Object put(Object key, Object value);
	Set keySet();
}
