/*
 * Holds the ActivityStats collected for one fully qualified process name, together with the
 * WorkflowLoader it was created with. Entries live in a list that is searched linearly by activity
 * name. getActivityStats finds or creates an entry, resetActivityStats resets each entry, and
 * toArray takes a snapshot. The lookup and mutating methods synchronize on the instance.
 */
package com.tibco.pe.hawk;

import com.tibco.pe.core.WorkflowLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcessDefStats
{
    ProcessDefStats(String fullyQualifiedProcessName, WorkflowLoader wfLoader)
    {
        _fullyQualifiedProcessName = fullyQualifiedProcessName;
        _wfLoader = wfLoader;
    }
    
    String getFullyQualifiedProcessName()
    {
        return _fullyQualifiedProcessName;
    }
    
    WorkflowLoader getWorkflowLoader()
    {
        return _wfLoader;
    }
    
    /**
     * Returns the activity Stats specified by the Activity name.
     * @param activityName The name of the activity to look up.
     * @return ActivityStats for the activity name, null if cannot be found.
     */
    public synchronized ActivityStats lookupActivityStats(String activityName)
    {
        // A null activityName finds nothing and returns null, because equals(null) is false; names
        // are compared exactly, including case.
        Iterator it = _activityStatsList.iterator();
        while (it.hasNext()) {
            ActivityStats stats = (ActivityStats)it.next();
            if (stats.getActivityName().equals(activityName))
                return stats;
        }
        
        return null;
    }
    
    synchronized ActivityStats getActivityStats(String activityName)
    {
        // The lookup and the add happen under the same lock, so two threads asking for a new name
        // end up with one shared entry.
        ActivityStats stats = lookupActivityStats(activityName);
        if (stats == null) {
            if (debug())
                debug("ProcessDefStats.getActivityStats creating new activity stats for "
                    + activityName);
                                
            stats = new ActivityStats(activityName, this);                
            _activityStatsList.add(stats);
        }
        else {
            if (debug())
                debug("ProcessDefStats.getActivityStats updating existing stats for " +
                    activityName);
        }
                     
        return stats;
    }
    
    synchronized void resetActivityStats()
    {
        Iterator iter = iterator();
        while (iter.hasNext()) {
            ActivityStats as = (ActivityStats)iter.next();
            as.reset();
        }
    }
    
    /**
     * Not synchronized: callers that iterate must hold this object's lock, as resetActivityStats
     * and ProcessDefStatsTable.mergeStats do, or a concurrent add can throw
     * ConcurrentModificationException.
     */
    Iterator iterator() { return _activityStatsList.iterator(); }
    
    synchronized void add(ActivityStats as) { _activityStatsList.add(as); }
    
    
    /**
     * Returns a new array, so callers can iterate it without holding the lock.
     */
    synchronized ActivityStats[] toArray()
    {
        return (ActivityStats[])
            _activityStatsList.toArray(new ActivityStats[0]);
    }
    
    /**
     * Returns false, so the debug messages in getActivityStats are not printed.
     */
    boolean debug() { return false; }
    void debug(String s)
    {
        System.out.println(s);
    }
      
    String _fullyQualifiedProcessName;    
    List _activityStatsList = new ArrayList();
    
    WorkflowLoader _wfLoader;
}
