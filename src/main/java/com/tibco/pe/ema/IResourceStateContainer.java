/*
 * Holds resource states by resource id and the resource activity controllers keyed by string, and
 * wakes controllers when their resources change state. It also carries an initialized flag that
 * start-up code polls.
 */
package com.tibco.pe.ema;

import com.tibco.pe.core.ResourceActivityController;
import com.tibco.share.util.Trace;

import java.util.Map;

/**
 * This interface defines the abstraction for resource state container.
 */
public interface IResourceStateContainer {
    public IResourceState getResourceState(String resourceId);
    public void addResourceState(IResourceState resourceState);
    public void removeResourceState(String resourceId);
    public void addResourceActivityController(String key, ResourceActivityController resourceActivityController);
    public ResourceActivityController getResourceActivityController(String key);
    public Map getResourceActivityControllers();
    /**
     * Marks ready, and then removes, the controllers that use the given resource once all their
     * resources are active.
     */
    public void notifyResourceActivityController(IResourceState resourceState);
    public boolean initialized();
    public void initialized(boolean b);
    public void setInfoTracer(Trace infoTracer);
    public void enableALLResourceActivityControllers();
 }
