/*
 * A mutable holder that links one resource to one activity of one process, with the process and
 * the activity each given by both a name and an id. Every field starts null and is set through its
 * setter without checks, so a field left unset reads back as null.
 */
package com.tibco.pe.ema;

/**
 * An activity of a process that depends on a resource.
 */
public class ActivityResourceDependency implements IActivityResourceDependency {
    private String resourceId;
    /**
     * The process name and process id are stored separately and never checked against each other,
     * and the same holds for the activity pair.
     */
    private String processName;
    private String processId;
    private String activityName;
    private String activityId;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
