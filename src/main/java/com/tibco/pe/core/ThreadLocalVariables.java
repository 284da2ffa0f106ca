package com.tibco.pe.core;

import java.util.Map;

/**
 * Gives access to a map of thread-local variables.
 */
public interface ThreadLocalVariables {
	
	public Map getThreadLocalVariables();
	
}
