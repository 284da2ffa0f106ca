package com.tibco.pe.dm;

import com.tibco.pe.util.EngineProperties;

/**
 * Tracks items by key, each assigned to one group and movable between groups, plus a revision
 * number. init receives the version and a clean flag alongside the properties.
 */
public interface ItemDataManager {
	/**
	 * Initialize the details about the item
	 */
	void init(String itemType, EngineProperties properties, long version, boolean clean) throws Exception;
	
	/**
	 * Sets the item to particular group
	 */
	void setGroup(String itemKey, String group) throws Exception;
	
	/**
	 * Gets the group name to which given item belongs
	 * @return Name of the group for given item
	 */
	String getGroup(String itemKey) throws Exception;
	
	/**
	 * Changes the group for given item
	 * @return True if successfully changed the group
	 */
	boolean changeGroup(String itemKey,String oldGroup,String newGroup) throws Exception;
	
	/**
	 * Gives list of ids belonging to the particular group
	 * @return Array of Ids belonging to the group
	 */
	String [] allItems(String group) throws Exception;
	
	/**
	 * Gives list of all ids
	 * @return Array of all stored ids
	 */
	String [] allItems() throws Exception;
	
	/**
	 * Sets the last revision number.
	 */
	void setVersion(long version) throws Exception;
	/**
	 * Returns the last revision number
	 * @return Revision number
	 */
	long getVersion();
	
	/**
	 * Deletes the given version.
	 */
	void deleteVersion(long version) throws Exception;
	
	/**
	 * Deletes all the items
	 */
	void deleteAll() throws Exception;
}
