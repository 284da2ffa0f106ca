package com.tibco.pe.model;

import com.tibco.pe.plugin.ConfigError;

/**
 * A service interface for notifying about config errors 
 *
 */
public interface ConfigErrorHandler {
    
    /**
     * Receives one configuration error per call.
     */
    void hadError(ConfigError error);
    
}
