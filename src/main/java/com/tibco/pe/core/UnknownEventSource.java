package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.EventSource;

/**
 * Event source that never becomes active. Both state changes do nothing, so isActive stays false.
 */
public class UnknownEventSource extends EventSource {
	/**
	 * Invoked when the event source moves from 'inactive' to 'active'; does nothing here.
	 */
	public void activate( ) throws ActivityException
	{
		
	}
	/**
	 * Invoked to move the event source from 'active' to 'inactive'; does nothing here.
	 */
	public void deactivate( )
	{
		
	}
	/**
	 * @return always false
	 */
	public boolean isActive()
	{
		return false;
	}
}
