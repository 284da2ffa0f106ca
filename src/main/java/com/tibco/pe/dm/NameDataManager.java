package com.tibco.pe.dm;

import com.tibco.pe.util.EngineProperties;

/**
 * newName claims a unique name, remove frees one, and cleanup frees all names.
 */
public interface NameDataManager {
	void init (EngineProperties properties) throws Exception;

	/**
	 * Name is created as host if that name is not yet taken. otherwise
	 * the name host-2 is created, then host-3, etc. until an unused name is
	 * created. The new name is returned as a String
	 */
	String newName (String host) throws Exception;

	/**
	 * Return all the names in this database.
	 */
	String [] list() throws Exception;

	/**
	 * Remove all the names from this database.
	 */
	void cleanup() throws Exception;

	/**
	 * Remove the name from this database.
	 * @param  host The node name to be removed.
	 */
	void remove (String host) throws Exception;
}
