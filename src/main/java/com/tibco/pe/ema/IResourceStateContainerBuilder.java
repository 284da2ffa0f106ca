package com.tibco.pe.ema;

/**
 * This interface specifies the methods to build a resource state container from xml.
 */
public interface IResourceStateContainerBuilder {

    /**
     * Fills and returns the shared ResourceStateContainer.
     */
    public IResourceStateContainer build(String resourceStateXml);
}
