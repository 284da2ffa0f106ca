package com.tibco.pe.plugin;

public interface ThreadResource {
    /**
     * Pooled activity terminates. The service agent can use this
     * opportunity to perform housekeeping operations.
     * To support ABEND functionality, an exception may be thrown.
     * This exception will be handled by the Engine.
     */
    public void release() throws Exception;
}
