/*
 * Bean-style description of one resource-to-activity link. The builder sets the process name and
 * process id to the same value, and the container indexes entries by resource id, process id and
 * "processId/activityId".
 */
package com.tibco.pe.ema;

/**
 * This interface captures the dependency between an activity and a resource.
 */
public interface IActivityResourceDependency {
    
    public String getResourceId();
    public void setResourceId(String resourceId);

    public String getProcessName();
    public void setProcessName(String processName);
  
    public String getProcessId();
    public void setProcessId(String processId);
    
    public String getActivityName();
    public void setActivityName(String activityName);
    
    public String getActivityId();
    public void setActivityId(String activityId);

}
