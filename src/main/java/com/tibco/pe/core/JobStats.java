/*
 * Serializable value holder for one job's id, name, tracking and custom ids, status, start time,
 * process definitions, current activity and starter. The full constructor sets each of these
 * fields, and toString prints all of them except calledProcessDef.
 */
package com.tibco.pe.core;

import java.io.Serializable;

public class JobStats implements Serializable {
    public long id;
    public String name;
    public String trackingId;
    public String customId;
    public String status;
    public long startTime;
    public String processDef;
    public String calledProcessDef;
    public String currentActivity;
    public String starter;

    /**
     * Leaves the reference fields null and id and startTime at 0.
     */
    public JobStats() {}

    public JobStats(long id, String name, String trackingId, String customId,
            String status, long startTime, String processDef,
            String calledProcessDef, String currentActivity, String starter)
    {
        this.id = id;
        this.name = name;
        this.trackingId = trackingId;
        this.customId = customId;
        this.status = status;
        this.startTime = startTime;
        this.processDef = processDef;
        this.calledProcessDef = calledProcessDef;
        this.currentActivity = currentActivity;
        this.starter = starter;
    }

    @Override
    public String toString() {
        return "JobStats { id="+id+", name="+name+", trackingId="+trackingId+", customId="+customId+
            ", status="+status+", startTime="+startTime+", processDef="+processDef+
            ", currentActivity="+currentActivity+", starter="+starter+"}";
    }
}
