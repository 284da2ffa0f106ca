/*
 * Keeps one ProcessDefStats per fully qualified process name and answers queries by plain
 * definition name. Keys may carry a call-stack prefix ending in '>', so a query matches a key that
 * equals the name or ends with '>' followed by the name. getStatsForAllActivities merges the
 * matching entries' activity stats into copies. resetStatsForAllActivities resets the matching
 * entries in place. The lookup, merge and reset methods all hold the table's lock.
 */
package com.tibco.pe.hawk;

import com.tibco.pe.core.WorkflowLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ProcessDefStatsTable
{    
    public ProcessDefStatsTable(WorkflowLoader wfLoader)
    {
        _wfLoader = wfLoader;
    }
    
    synchronized ProcessDefStats getProcessDefStats(
        String fullyQualifiedProcessName)
    {
        // Get-or-create under the table lock; every entry shares the table's WorkflowLoader.
        ProcessDefStats ps = (ProcessDefStats)_processDefStatsMap.get(
            fullyQualifiedProcessName);
            
        if (ps == null) {
            ps = new ProcessDefStats(fullyQualifiedProcessName, _wfLoader);
            _processDefStatsMap.put(fullyQualifiedProcessName, ps);
        }
        
        return ps;
    }

    synchronized ActivityStats[] getStatsForAllActivities(String processDefName)
    {
        // A temporary holder collects the merged results, so the stored stats are not altered.
        ProcessDefStats mergedStats = new ProcessDefStats("merged", _wfLoader);
        
        Set keys = _processDefStatsMap.keySet();
        if(keys == null) return null;
        
        Iterator keyIter = keys.iterator();
        while(keyIter.hasNext()){
            String processDefWithStack = (String)keyIter.next();
            // For processDefName "Sub", the keys "Sub" and "Main>Sub" match, but "Main>MySub" does
            // not, because '>' must come directly before the name.
            if(processDefWithStack.endsWith(">"+ processDefName) ||
               processDefWithStack.equals(processDefName)){
                ProcessDefStats processDefStats = (ProcessDefStats)
                    _processDefStatsMap.get(processDefWithStack);
                if(processDefStats == null) continue;
                mergeStats(mergedStats,processDefStats);
            }
        }
        
        // Returns an empty array when no key matches.
        return mergedStats.toArray();
    }

    /**
     * Merges newStatsList into existing Stats list.
     */
    private void mergeStats(ProcessDefStats mergedStats, ProcessDefStats newStatsList)
    {
        // Locks the source so its list cannot change while it is iterated, since
        // ProcessDefStats.iterator is not synchronized.
        synchronized (newStatsList) {
        Iterator it = newStatsList.iterator();
        while (it.hasNext()) {
            ActivityStats newStats = (ActivityStats)it.next();
            String activityName = newStats.getActivityName();
            
            ActivityStats existingStats = mergedStats.lookupActivityStats(activityName);
            if (existingStats == null) {
                // The first occurrence of an activity is copied, so merging later occurrences into
                // it changes only the copy.
                ActivityStats newStatsCopy = new ActivityStats(newStats);
                mergedStats.add(newStatsCopy);
            }            
            else
                existingStats.merge(newStats);
       }
        }
    }

    synchronized void resetStatsForAllActivities(String procDefnName)
    {
        
        Set keys = _processDefStatsMap.keySet();
        if(keys == null) return;
        
        Iterator keyIter = keys.iterator();
        while(keyIter.hasNext()){
            String processDefWithStack = (String)keyIter.next();
            // "*" selects every key; any other name uses the same exact-or-'>'-suffix rule as
            // getStatsForAllActivities.
            if("*".equals(procDefnName) || 
                processDefWithStack.endsWith(">"+ procDefnName) ||
               processDefWithStack.equals(procDefnName)){
                ProcessDefStats processDefStats = (ProcessDefStats)
                    _processDefStatsMap.get(processDefWithStack);
                if(processDefStats == null) continue;
                processDefStats.resetActivityStats();
            }
        }
    }

    final static boolean Debug = false;    
    Map _processDefStatsMap = new HashMap();
    WorkflowLoader _wfLoader;
}
