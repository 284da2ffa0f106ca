package com.tibco.pe.ema;

/**
 * This interface defines the abstraction for a state object for resource manager.
 */
public interface IResourceManagerState {
    
    /* active state */
    public static final String ACTIVE = "active";
    /* in-active state */
    public static final String IN_ACTIVE = "in-active";
    /* unavailable state */
    public static final String UN_AVAILABLE = "un-available";

    
    /**
     * Compared with equals against these constants. IN_ACTIVE here is "in-active", unlike
     * ResourceStateConstants' "inactive".
     */
    public String getState();
 
    public void setState(String state);
}
