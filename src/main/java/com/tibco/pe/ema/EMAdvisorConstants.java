package com.tibco.pe.ema;

/**
 * This class defines the constants used during resource dependency and state manipulation.
 */
public class EMAdvisorConstants {
    /**
     * Not the same strings as the resource or resource-manager state values.
     */
    public static final String ENABLED = "enabled";
    public static final String DISABLED = "disabled";
}
