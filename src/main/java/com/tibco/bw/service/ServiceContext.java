package com.tibco.bw.service;

/**
 * The service a job was started for.
 */
public interface ServiceContext {
    public String getName();
}
