package com.tibco.pe.ema;

/**
 * This interface defines the abstraction for resource state.
 */
public interface IResourceState {

    public String getResourceId();
    public void setResourceId(String resourceId);

    /**
     * Compared against ResourceStateConstants values, such as "inactive".
     */
    public String getState();
    public void setState(String state);
  
    public String getName();
    public void setName(String name);
}
