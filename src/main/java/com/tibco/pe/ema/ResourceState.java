/*
 * A mutable holder of one resource's id, name and reported state. Every field is null until its
 * setter runs, and the setters accept any value, including null.
 */
package com.tibco.pe.ema;

/**
 * One resource and the state the resource manager reports for it.
 */
public class ResourceState implements IResourceState {
    private String resourceId;
    private String state;
    private String name;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
