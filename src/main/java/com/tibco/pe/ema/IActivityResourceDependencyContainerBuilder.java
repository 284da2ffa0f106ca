package com.tibco.pe.ema;

/**
 * This interface is used to build ActivityResourceDependencyContainer from a 
 * XML document.
 */ 
public interface IActivityResourceDependencyContainerBuilder {

    /*
     * Builds and returns a ActivityResourceDependencyContainer object.
     * 
     * @param resourceDepXML XML containing resource dependency information
     * @return Returns an implemention of ActivityResourceDependencyContainer
     */
    public  IActivityResourceDependencyContainer build(String resourceDepXML);
}
