/*
 * Element and attribute names matched against the resource association and resource state XML. The
 * builders compare element names with endsWith, so an element named "x:Resource" still matches
 * RESOURCE.
 */
package com.tibco.pe.ema;

public class ActivityResourceDependencyContainerConstants {

	  public static final String RESOURCE_DEPENDENCIES = "resource_dependencies";
	  public static final String RESOURCE_DEPENDENCY = "resource_dependency";
	  public static final String RESOURCE_ID = "resource_id";
	  public static final String PROCESS_NAME = "process_name";
	  public static final String ACTIVITY_NAME = "activity_name";
	    
	  public static final String RESOURCE_ASSOCIATION = "Resource_Association";
	  public static final String RESOURCE = "Resource";
	  public static final String PROCESS = "Process";
	  public static final String ACTIVITY = "Activity";
	    
	  public static final String NAME = "name";
	  public static final String ID = "id";
	    
	  /**
	   * STATE is the attribute holding a resource's state, and RESOURCE_STATE is the root element
	   * that ResourceStateContainerBuilder looks for.
	   */
	  public static final String STATE = "state";
	  public static final String RESOURCE_STATE = "Resource_State";
	    
}
