package com.tibco.pe.ema;

/**
 * This class holds the values of resource state constants.
 */
public class ResourceStateConstants {  
    public static final String ACTIVE = "active";
    /**
     * Spelled without a hyphen, unlike IResourceManagerState.IN_ACTIVE.
     */
    public static final String IN_ACTIVE = "inactive";
}
