/*
 * Holds a workflow name, an activity name and an object together, so the three can be serialized
 * as one record.
 */
package com.tibco.pe.core;

import java.io.Serializable;

public class ActivityRestart implements Serializable {
    public String workflow ;
    public String activityName;
    public Serializable object;

    public ActivityRestart(String workflow, String activityName, Serializable object) {
        this.workflow = workflow;
        this.activityName = activityName;
        this.object = object;
    }
}
