/*
 * Holds optional criteria for selecting jobs and tests a JobStats against them in matches. A
 * criterion counts as set when a string is non-null and non-empty, or when a long is non-zero. A
 * filter built with the no-argument constructor therefore matches every job. Fields are set
 * through the full constructor or the individual setters; filterCount is stored alongside them but
 * takes no part in matching.
 */
package com.tibco.pe.hawk;

import com.tibco.pe.core.JobStats;

/**
 * Defines a process filter. 
 */
public class ProcessFilter
{
    
    public ProcessFilter()
    {        
    }
    /**
     * The minDuration argument goes into minDurationSpec; passing 0, null or an empty string for
     * any criterion leaves that criterion unset.
     */
    public ProcessFilter(
        long processId,
        String processName,
        String trackingId,
        String customId,
        String status,
        long earliestStartTimeSpec,
        long minDuration,
        String processDefinitionName,
        String currentActivityName,
        String starterName
        )
    {
        this.processId = processId;
        this.processName = processName;
        this.trackingId = trackingId;
        this.customId = customId;
        this.status = status;
        this.earliestStartTimeSpec = earliestStartTimeSpec;
        this.minDurationSpec = minDuration;
        this.processDefinitionName = processDefinitionName;
        this.currentActivityName = currentActivityName;
        this.starterName = starterName;
    }
    
    public void setProcessId(long val)
    {
        this.processId = val;
    }
    
    public void setProcessName(String val)
    {
        this.processName = val;
    }
    
    public void setTrackingId(String val)
    {
        this.trackingId = val;
    }
    
    public void setCustomId(String val){
        this.customId = val;
    }
    
    public void setStatus(String val){
        this.status = val;
    }

    public void setEarliestStartTimeSpec(long val){
        this.earliestStartTimeSpec = val;
    }

    public void setMinDurationSpec(long val){
       this.minDurationSpec = val;
    }

    public void setProcessDefinitionName(String val){
        this.processDefinitionName = val;
    }

    public void setCurrentActivityName(String val){
        this.currentActivityName = val;
    }

    public void setStarterName(String val){
        this.starterName = val;
    }
    
    /**
     * Zero doubles as "unset", so a filter cannot select processId 0 or a start time of exactly 0.
     */
    boolean isSet(String v) { return v != null && !v.equals(""); }
    boolean isSet(long v) { return v != 0L; }
    
    /**
     * A job passes only if every set criterion agrees with its JobStats. Checks stop at the first
     * mismatch. String comparisons are exact and case-sensitive. A job without a tracking or
     * custom id fails a set criterion for it; any other set criterion against a null JobStats
     * field throws NullPointerException.
     */
    public boolean matches(JobStats js)
    {
        if (isSet(processName) && !js.name.equals(processName)) return false;
        if (isSet(processId) && js.id != processId) return false;
        if (isSet(trackingId) && !trackingId.equals(js.trackingId)) return false;
        if (isSet(customId) && !customId.equals(js.customId)) return false;
        if (isSet(status) && !js.status.equals(status)) return false;
        // earliestStartTimeSpec is an inclusive lower bound: a job started exactly at that time
        // still passes.
        if (isSet(earliestStartTimeSpec) &&
            js.startTime < earliestStartTimeSpec) return false;
        // For a filter with status "ACTIVE" and minDurationSpec 5000, a job whose status is ACTIVE
        // and whose duration is 3000 passes the status check and then fails here, returning false.
        if (isSet(minDurationSpec) &&
            (EngineHawkMicroagent.getDuration(js) < minDurationSpec)) return false;
        if (isSet(processDefinitionName) && 
            !js.processDef.equals(processDefinitionName)) return false;
        if (isSet(currentActivityName) && 
            !js.currentActivity.equals(currentActivityName)) return false;
        if(isSet(starterName) && 
            !js.starter.equals(starterName)) return false;
        return true;
    }

    /**
     * filterCount is only stored and returned; matches does not read it.
     */
    public int getFilterCount()
    {
        return filterCount;
    }
    
    public void setFilterCount(int filterCount)
    {
        this.filterCount = filterCount;
    }

    long processId = 0;
    String processName;
    String trackingId;
    String customId;
    String status;
    long earliestStartTimeSpec;
    long minDurationSpec;
    String processDefinitionName;
    String currentActivityName;
    String starterName;
    int filterCount = 0;
}
