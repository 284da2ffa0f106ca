package com.tibco.pe.dm;

import com.tibco.pe.util.EngineProperties;

/**
 * Shared key/value store. Implementations may ignore the lockId arguments; FileLocalDataManager
 * does.
 */
public interface GlobalDataManager {

	public final static int MAX_KEY_SIZE = 80;

	/**
	 * Initialize the global data manager instance
	 */
	void init(EngineProperties properties)
	throws Exception;

	/**
	 * Reinitialize the data manager
	 */	
	void reinit() throws Exception;

	/**
	 * Retrieve object for the given key
	 */
	Object get(String key)
	throws Exception;

	/**
	 * Retrieve the object for given key and lock Id
	 */
	Object get(String key, Object lockId) throws Exception;
	
	/**
	 * Store the given key/value pair in the data manager
	 */
	void set(String key, Object value)
	throws Exception;

	/**
	 * Store the key/value pair for the given lock in the data manager
	 */
	void set(String key, Object value, Object lockId) throws Exception;
	
	/**
	 * Remove an object based on key & lock id
	 */
	void remove(String key, Object lockId) throws Exception;

	/**
	 * Locks the given key
	 */
	Object lock(String key) throws Exception;
	
	/**
	 * Unlocks the locked object
	 */
	void release(String key, Object lockId) throws Exception;

	/**
	 * Returns the key names of all the objects stored in data manager
	 * @return Array of key names
	 */
	String [] keys() throws Exception;

	/**
	 * Delete all objects from data manager
	 */
	void deleteAll() throws Exception;

	/**
	 * Clears all locks
	 */
	void clearAllLocks() throws Exception;
}
