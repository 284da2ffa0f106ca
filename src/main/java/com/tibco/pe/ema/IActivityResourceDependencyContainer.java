package com.tibco.pe.ema;

/**
 * Abstraction of a container which holds the dependency between activities and resources. The
 * implementation should provide an efficient data structure to model the abstraction.
 */
public interface IActivityResourceDependencyContainer {
    /**
     * Adds an resource and activity dependency to the structure.
     * 
     * @param resourceDependency an activity resource dependency.
     */
    public void addResourceDependency(IActivityResourceDependency resourceDependency);

    /**
     * Gets activities to which a resource depends on.
     * 
     * @param id Id of the resource.
     * @return an array of <IActivityResourceDependency> objects,  which depend on an resource.
     */
    public IActivityResourceDependency[] getResourceDependenciesByResource(String id);
    

    /**
     * Gets activities of a process that depend on atleast one resource.
     * 
     * @param name Name of the process.
     * @return an array of <IActivityResourceDependency> objects, or null if the process has none.
     */
    public IActivityResourceDependency[] getResourceDependenciesByProcessName(String name);


    /**
     * Gets the resource dependencies of an activity of a process.
     * 
     * @param processNameAndActivityName Name of the process and Activity.
     * @return an array of <IActivityResourceDependency> objects, or null if the activity has none.
     */
    public IActivityResourceDependency[] getResourceDependenciesByProcessAndActivityName(String processNameAndActivityName);

    /**
     * Checks the input xml is initialized or not.
     * 
     */
    public boolean intialized();

    /**
     * Sets the  initialized flag  of the input xml.
     * 
     */
    public void initialized(boolean b);

}
