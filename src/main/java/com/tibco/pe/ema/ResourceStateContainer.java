/*
 * Keeps the latest known state of each resource by id, plus a synchronized map of resource
 * activity controllers keyed by string. Controllers are woken when their resources turn active.
 * Instance() gives one process-wide container, which ResourceStateContainerBuilder fills from XML
 * through addResourceState. Notification looks up the resource's dependents in the
 * ActivityResourceDependencyContainer singleton, marks ready each controller that uses the
 * resource once none of its resources is inactive, and then removes those controllers from the
 * map, so each controller is released once.
 */
package com.tibco.pe.ema;

import com.tibco.pe.core.ResourceActivityController;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.share.util.Trace;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class is resource state container and holds the states of resources.
 */
public class ResourceStateContainer implements IResourceStateContainer {

    static boolean instance_flag = false;
    /**
     * Maps a resource id to its IResourceState. This map is a plain HashMap, unlike the controller
     * map.
     */
    private HashMap resourceState;
    /**
     * Wrapped with Collections.synchronizedMap, so any iteration over its views must hold the
     * map's lock.
     */
    private Map resourceActivityControllers;

    private static ResourceStateContainer resourceStateContainer;
    private boolean initialized;
    
    /**
     * Optional; when null, state changes are only logged and not traced.
     */
    private Trace infoTracer; // Reference to information Tracer
    
    
    Logger log = Logger.getLogger(ResourceStateContainer.class.getName());

    /**
     * Creates an empty Resource State Container.
     */
    public ResourceStateContainer() {
        resourceState = new HashMap();
        resourceActivityControllers = Collections.synchronizedMap(new HashMap());
    }

    /**
     * Creates the container lazily on the first call; the method is synchronized, so concurrent
     * first calls still get one instance.
     */
    public static synchronized ResourceStateContainer Instance() {
        if (!instance_flag) {
            instance_flag = true;
            resourceStateContainer = new ResourceStateContainer();
        }
        return resourceStateContainer;
    }
    /**
     * Gets the resource state for specified resource id.
     * 
     * @param resourceId id of the resource.
     * 
     * @return an object of <IResourceState> class, which models the state.
     */
    public IResourceState getResourceState(String resourceId) {
        return (IResourceState) resourceState.get(resourceId);
    }

    /**
     * Adds a resource state object.
     * 
     * @param resourceState an object of <IResourceState> class, which
     *            models the resource state.
     */
    public void addResourceState(IResourceState resourceState) {
        
        String oldState;
        String newState;
        String resourceId           = resourceState.getResourceId();
        // A resource seen for the first time is stored without notifying any controller;
        // notification happens only when a known resource changes state.
        IResourceState oldResourceState = (IResourceState) this.resourceState.get(resourceId);
        
        if (oldResourceState == null) {/*resource state for the resource not found in the container*/
            this.resourceState.put(resourceId, resourceState);
        }
        else {
            oldState = oldResourceState.getState();
            newState = resourceState.getState();
            // When the state is unchanged, the incoming object is dropped and the stored one is
            // kept.
            if (!oldState.equals(newState)) { /*resource state has changed*/
                log.info("\n Resource \""+resourceId+"\" changed its state from"+oldState+" to "+newState);
                resourceState.setState(newState);
                // Replaces the stored object before notifying, because notification reads states
                // back through getResourceState.
                this.resourceState.put(resourceId, resourceState);
                notifyResourceActivityController(resourceState);
                // The trace message carries the resource id, the old state and the new state, in
                // that order.
                if (infoTracer != null) infoTracer.trace(TraceMessageBW.build("BWENGINE-300021", resourceId, oldState, newState));
            }
        }
    }
    
    public void notifyResourceActivityController(IResourceState resourceState) {

        log.info("\n******EMA container notifying engine to enable tracks for resource - " + resourceState.getName());
        String resourceId = resourceState.getResourceId();
        String state = resourceState.getState();
        IActivityResourceDependencyContainer resourceDependencyContainer = ActivityResourceDependencyContainer.Instance();
        IActivityResourceDependency[] resourceDependency = resourceDependencyContainer
                .getResourceDependenciesByResource(resourceId);
        // Keys of the controllers made ready are collected here and removed only after iteration,
        // so the key set is not changed while it is being iterated. Because it is a set, a
        // controller readied several times is removed once.
        HashSet processedResourceActivityControllers = new HashSet();
        if (resourceDependency != null) {
            String key;
            // The controller scan repeats once per dependency entry of the resource; controllers
            // already removed are not in the map during this loop.
            for (int i = 0; i < resourceDependency.length; i++ ) {
                Map resourceActivityControllers = getResourceActivityControllers();
                // Holding the synchronized map's lock keeps other threads from adding controllers
                // while its key set is iterated.
                synchronized (resourceActivityControllers) {
                Set keys = resourceActivityControllers.keySet();
                for (Iterator iter = keys.iterator(); iter.hasNext();) {
                    key = (String) iter.next();
                    ResourceActivityController resourceActivityController = (ResourceActivityController) resourceActivityControllers
                            .get(key);
                    Set activityResourceIds = resourceActivityController.getActivityResourceIds();
                    // Only the transition to "active" can ready a controller; other states leave
                    // every controller waiting.
                    if (activityResourceIds.contains(resourceId) && state.equals(ResourceStateConstants.ACTIVE)) {
                        // the controller is ready only when none of its resources is inactive
                        boolean activityResourcesActive = true;
                        IResourceState activityResourceState;
                        // Every resource id of the controller must have a stored state here,
                        // because its getState is read without a null check.
                        for (Iterator riter = activityResourceIds.iterator(); riter.hasNext();) {
                            String activityResourceId = (String) riter.next();
                            activityResourceState = getResourceState(activityResourceId);
                            // Compares against "inactive" from ResourceStateConstants, so any
                            // other state value counts as not blocking.
                            if (ResourceStateConstants.IN_ACTIVE.equals(activityResourceState.getState())) {
                                activityResourcesActive = false;
                            }
                        }
                        if (activityResourcesActive) {
                            resourceActivityController.setReady();
                            processedResourceActivityControllers.add(key);
                        }
                    }
                }
                }
            }
        }
        String resourceActivityControllerkey;
        for (Iterator iter = processedResourceActivityControllers.iterator(); iter.hasNext();) {
            resourceActivityControllerkey = (String) iter.next();
            // Removal happens through the synchronized map itself, outside the key-set iteration.
            this.resourceActivityControllers.remove(resourceActivityControllerkey);
        }
    }
    
    
    /**
     * Enable all Activity Resource Controllers.
     */
    public void enableALLResourceActivityControllers(){
        IResourceState rs;
        String resourceId;
        
        // Forces every stored resource to "active" and notifies for each, so any controller whose
        // resources are all stored ends up ready and removed. notifyResourceActivityController
        // never changes this map, so iterating its key set here is not disturbed.
        Set keys = resourceState.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            resourceId = (String) iter.next();
            rs = (IResourceState) resourceState.get(resourceId);
            rs.setState(ResourceStateConstants.ACTIVE); 
            notifyResourceActivityController(rs);  
        }
    }

    /**
     * Removes the resource state for the specified resource id.
     * 
     * @param resourceId id of the resource.
     */
    public void removeResourceState(String resourceId) {
        resourceState.remove(resourceId);
    }

    public void addResourceActivityController(String key,
            ResourceActivityController resourceActivityController) {        
    	log.info("Adding Resource Activity Controller = " + key); 
        // An existing controller under the same key is replaced.
        resourceActivityControllers.put(key, resourceActivityController);
    }

    public ResourceActivityController getResourceActivityController(String key) {
        return (ResourceActivityController) resourceActivityControllers.get(key);
    }

    public Map getResourceActivityControllers() {
        return resourceActivityControllers;
    }

    /**
     * Only the flag is kept here; it is set through initialized(boolean) by the code that fills
     * the container.
     */
    public boolean initialized() {
        return initialized;
    }

    public void initialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setInfoTracer(Trace infoTracer) {
        this.infoTracer = infoTracer;
    }

}
