package com.tibco.pe.ema;

/**
 * State of the external resource manager, shared by the whole engine. It starts in-active; the
 * monitoring interface sets it when the manager reports.
 */
public class ResourceManagerState implements IResourceManagerState {
    private static final ResourceManagerState instance = new ResourceManagerState();

    private volatile String state = IN_ACTIVE;

    private ResourceManagerState() {
    }

    public static IResourceManagerState Instance() {
        return instance;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
