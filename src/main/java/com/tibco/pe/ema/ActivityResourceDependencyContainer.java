package com.tibco.pe.ema;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class models an efficient Data Structure to store the resource dependencies between resources 
 * and activities.
 */
public class ActivityResourceDependencyContainer implements IActivityResourceDependencyContainer {

    /**
     * Set by the first Instance() call. While it is true, Instance() returns the stored container
     * instead of creating a new one.
     */
    static boolean instance_flag = false;
    /**
     * Three indexes hold the same dependency objects: by resource id, by process id, and by
     * "processId/activityId". Each value is a Set, so a dependency equal to one already present is
     * stored only once.
     */
    private HashMap resourceDependencies;
    private HashMap resourceDependenciesByProcess;
    private HashMap resourceDependenciesByProcessAndActivity;
    private static ActivityResourceDependencyContainer resourceDependencyContainer;
    private boolean initialized;
    
    Logger log = Logger.getLogger(ActivityResourceDependencyContainer.class.getName());

    /**
     * Creates an empty ActivityResourceDependencyContainer. 
     */
    public ActivityResourceDependencyContainer(){
        resourceDependencies = new HashMap();
        resourceDependenciesByProcess = new HashMap();
        resourceDependenciesByProcessAndActivity = new HashMap();
    }
    
    
    
    /**
     * Creates the shared container on the first call and returns that same object afterwards.
     * Builders, the initializer and the state container all read and fill these indexes through
     * it.
     */
    public static synchronized ActivityResourceDependencyContainer Instance()
    {
       if (! instance_flag)
       {
           instance_flag = true;
           resourceDependencyContainer = new ActivityResourceDependencyContainer();
       }
       return resourceDependencyContainer;
    }
    

    /**
     * Adds an resource and activity dependency to the structure.
     * 
     * @param resourceDependency an activity resource dependency.
     */
    public void addResourceDependency(IActivityResourceDependency resourceDependency) {
        
        String resourceId                   = resourceDependency.getResourceId();
        String activityId                   = resourceDependency.getActivityId();
        String processId                    = resourceDependency.getProcessId();
        // Key of the third index. For example, process "P1" and activity "A7" give "P1/A7".
        // Lookups must build the key in exactly this form.
        String processAndActivityName       = processId + "/" + activityId;
        Set resourceDependencyList;
        
        // This index puts the set back on every call, while the other two put it only when
        // creating it. Either way the map ends up holding the same set that was just updated.
        resourceDependencyList = (Set) resourceDependencies.get(resourceId);
        if (resourceDependencyList == null)
            resourceDependencyList = new HashSet();
        
        resourceDependencyList.add(resourceDependency);
        resourceDependencies.put(resourceId, resourceDependencyList);
        
        /* populate process specific container */
        resourceDependencyList = (Set) resourceDependenciesByProcess.get(processId);
        
        if (resourceDependencyList == null) {
            resourceDependencyList = new HashSet();
            resourceDependenciesByProcess.put(processId, resourceDependencyList);
        }
        
        resourceDependencyList.add(resourceDependency);
        
        /* populate process & activity specific container */
        resourceDependencyList = (Set) resourceDependenciesByProcessAndActivity.get(processAndActivityName);
        
        if (resourceDependencyList == null){
            resourceDependencyList = new HashSet();
            resourceDependenciesByProcessAndActivity.put(processAndActivityName, resourceDependencyList);
        }

        resourceDependencyList.add(resourceDependency);
    }

    /**
     * Gets activities to which a resource depends on.
     * 
     * @param resourceId Id of the resource.
     * @return an array of <IActivityResourceDependency> objects,  which depend on an resource.
     */
    public IActivityResourceDependency[] getResourceDependenciesByResource(String resourceId) {
        Set resourceDependencySet;
        
        // The result is a new array built from the set. An unknown resource gives null, not an
        // empty array, so callers test for null.
        resourceDependencySet = (Set) resourceDependencies.get(resourceId);        
        if(resourceDependencySet != null) {
            return (IActivityResourceDependency[]) resourceDependencySet.toArray(new IActivityResourceDependency[0]);
        }
        return null;
    }

    /**
     * Gets activities of a process that depend on atleast one resource.
     * 
     * @param processName Name of the process.
     * @return an array of <IActivityResourceDependency> objects, or null if the process has none.
     */
    public IActivityResourceDependency[] getResourceDependenciesByProcessName(String processName){
        Set resourceDependencySet;
        
        resourceDependencySet = (Set) resourceDependenciesByProcess.get(processName);        
        if(resourceDependencySet != null) {
            return (IActivityResourceDependency[]) resourceDependencySet.toArray(new IActivityResourceDependency[0]);
        }
        return null;
    }

    /**
     * Gets the resource dependencies of an activity of a process.
     * 
     * @param processNameAndActivityName Name of the process and Activity.
     * @return an array of <IActivityResourceDependency> objects, or null if the activity has none.
     */
    public IActivityResourceDependency[] getResourceDependenciesByProcessAndActivityName(String processNameAndActivityName){
        Set resourceDependencySet;
        
        resourceDependencySet = (Set) resourceDependenciesByProcessAndActivity.get(processNameAndActivityName);        
        if(resourceDependencySet != null) {
            return (IActivityResourceDependency[]) resourceDependencySet.toArray(new IActivityResourceDependency[0]);
        }
        return null;
    }


    public void finalize() {
        instance_flag = false;
    }
    
    /**
     * Synchronized so that a flag set on a loading thread is seen by the initializer, which polls
     * this from another thread.
     */
    public synchronized boolean intialized() {
        return initialized;
    }
 

    public synchronized void initialized(boolean initialized) {
        this.initialized = initialized;
    }    
        
    /**
     * Creates a String representation of the object.
     */
    public String toString() {
        // Shows only the by-resource index.
        return resourceDependencies.toString();
    }
}
