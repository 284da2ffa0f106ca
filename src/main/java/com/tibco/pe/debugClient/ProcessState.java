/*
 * Models one process instance of a debugged job: its activity states keyed by short name, its
 * transitions keyed by name, and the tracks now running, each mapped to an ActivityState. A
 * process either belongs to a JobState and links itself into its caller through the call stack, or
 * is a placeholder that createCallActivityState builds for a called subprocess, with no JobState.
 * purgeGroup uses the owning JobState to drop sub-process states, so it needs an instance from the
 * first constructor. Track changes reach getTracks only after updateTracks copies them.
 */
package com.tibco.pe.debugClient;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains the state of a process, The processDefName, the set of activity
 * states that belong to this instance as well as the track and transition state.
 */

public class ProcessState implements Serializable {    
    protected long jobId;
    protected String processDefName;
    /**
     * The job this process belongs to; null for placeholders built by createCallActivityState.
     */
    protected JobState jobState;
    
    /**
     * Identifies the calling activity; null for a top-level process. purgeGroup matches
     * sub-processes by the prefix of this value.
     */
    protected String callStack;
    protected ProcessState parentProcess;
    protected String parentActivity;
    
    protected ActivityState currentActivity;
    /**
     * Keyed by short activity name, so getActivityState must be given a short name.
     */
    protected Map activityStateTable = new HashMap();
    
    protected HashMap transitions = new HashMap();
    
    /**
     * Maps a track id, boxed as an Integer, to the activity that track is on.
     */
    protected HashMap tracks = new HashMap();
    /**
     * Snapshot of tracks; null until updateTracks first runs.
     */
    protected ActivityState[] reportableTracks = null;
    
    protected HashMap loopingTracks = new HashMap();
    /**
     * Maps an Integer track id to the Integer id of the track it replaces; addTrack consumes each
     * entry.
     */
    protected HashMap replacementIds = new HashMap();
    
    protected ProcessState(
        String callStack,
        long jobId,
        String processDefName,
        JobState jobState) 
    {
        this.jobId = jobId;
        this.processDefName = processDefName;
        currentActivity = null;
        this.jobState = jobState;
        
        this.callStack = callStack;
        // The parent ProcessState and its activity for this call stack must already be in
        // jobState; otherwise the chained call below throws NullPointerException.
        if (callStack != null) {
            parentProcess = jobState.getProcessState(callStack);
            parentActivity = DebugUtils.getActivityShortName(callStack);
            parentProcess
                .getActivityState(parentActivity)
                .setCalledProcess(this);
        } else {
            parentProcess = null;
            parentActivity = null;
        }
    }
    
    /**
     * called from createCallActivityState()
     */
    protected ProcessState(
        String processDefName,
        ProcessState callingProcess,
        String callingActivity) 
    {
        this.processDefName = processDefName;
        parentProcess = callingProcess;
        parentActivity = callingActivity;
        jobState = null;
    }
    
    public TransitionState[] getTransitions() {
        Collection states = transitions.values();
        // Returns a fresh array whose order follows the HashMap, not the order of execution.
        return(TransitionState[]) states.toArray(new TransitionState[0]);
    }

    public TransitionState getTransition(String transitionName) {
        return(TransitionState) transitions.get(transitionName);
    }

    protected void addTakenTransition(String transition, String fromActivity) {
        TransitionState tran = getOrCreateTransitionState(transition, fromActivity);
        tran.setState(TransitionState.TAKEN);
    }

    protected void addNotTakenTransition(String transition, String fromActivity) {
        TransitionState tran = getOrCreateTransitionState(transition, fromActivity);
        tran.setState(TransitionState.NOT_TAKEN);
    }

    protected TransitionState getOrCreateTransitionState(String transition, String fromActivity) {
        // The first fromActivity given for a name is kept; later calls change only the state.
        TransitionState tran = (TransitionState) transitions.get(transition);
        if (tran == null) {
            tran = new TransitionState(transition, fromActivity);
            transitions.put(transition, tran);
        }
        return tran;
    }
    /**
    * Resets the transitions in the group and purges the activities and the
    * sub-process states whose keys start with the group key.
    * @param groupKey
    */
    protected void purgeGroup(String groupKey) {
        String itemGroupKey;
        // Reset Transition States that start with groupKey
        Iterator it = transitions.keySet().iterator();
        while (it.hasNext()) {
            TransitionState tran = (TransitionState)transitions.get(it.next());
            itemGroupKey  = tran.getGroupKey();
            // Prefix match: a transition whose group key is the given key followed by more text
            // also matches. Transitions are reset rather than removed, so getTransition still
            // finds them.
            if ((itemGroupKey !=null)&&(itemGroupKey.startsWith(groupKey)))
                tran.setState(TransitionState.RESET);                
        }
        // Purge the activities that start with the group Key
        it = activityStateTable.keySet().iterator();
        while (it.hasNext()) {
            itemGroupKey  = ((ActivityState)activityStateTable.get(it.next())).getFullActivityName();
            // Removing through the iterator avoids ConcurrentModificationException while walking
            // the key set.
            if ((itemGroupKey !=null)&&(itemGroupKey.startsWith(groupKey)))
                it.remove();
        }
        // Purge the Process States of subProcesses started in those activities
        it = jobState.processStates.keySet().iterator();
        while (it.hasNext()) {
            itemGroupKey  = ((ProcessState)jobState.processStates.get(it.next())).getCallStack();
            if ((itemGroupKey !=null)&&(itemGroupKey.startsWith(groupKey)))
                it.remove();
        }
    }
    
    public String getProcessDefName() {
        return processDefName;
    }
    
    public String getPDName() {
        return processDefName;
    }
    
    public long getJobId() {
        return jobId;
    }
    
    public ActivityState getCurrentActivity() {
        return currentActivity;
    }
    
    protected void setCurrentActivity(ActivityState currentActivity) {
        this.currentActivity = currentActivity;
    }
    
    public ActivityState[] getActivityStates() {
        Collection states = activityStateTable.values();
        return(ActivityState[]) states.toArray(new ActivityState[0]);
    }
    
    public ActivityState getActivityState(String activityName) {
        return(ActivityState) activityStateTable.get(activityName);
    }
    
    protected ActivityState getOrCreateActivityState(String activityName) {
        // The lookup uses the short name while a new ActivityState gets the full name, so a second
        // full name with the same short name returns the first entry.
        ActivityState act = getActivityState(DebugUtils.getActivityShortName(activityName));
        if (act == null) {
            act = new ActivityState(activityName);
            activityStateTable.put(act.getShortActivityName(), act);
        }
        return act;
    }
    
    public String getCallStack() {
        return callStack;
    }
    
    public ProcessState getParentProcess() {
        return parentProcess;
    }
    
    public ActivityState[] getTracks() {
        return reportableTracks;
    }
    
    protected void updateTracks() {
        reportableTracks = (ActivityState[]) tracks.values().toArray(new ActivityState[0]);
    }
    
    protected void addTrack(int trackId, ActivityState act) {
        Integer key = new Integer(trackId);
        // If this id was registered as a replacement, the old track is removed and marked inactive
        // before the new one is stored, and the mapping is used only once.
        if (replacementIds.containsKey(key)) 
            removeTrack((Integer)replacementIds.remove(key));            
        // Overwrites any activity already on this track without marking it inactive.
        tracks.put(key, act);
    }


    protected void removeTrack(int trackId) {
        // Unknown ids are ignored.
        ActivityState act = (ActivityState)tracks.remove(new Integer(trackId));
        if (act != null)
            act.setActive(false);
    }
    
    public String getParentActivity() {
        return parentActivity;
    }
    
    public ActivityState createCallActivityState(
        String activityShortName,
        String calledProcessName) 
    {
        ActivityState act = getOrCreateActivityState(activityShortName);
        act.setProcessDefName(getPDName());
        act.setCalledProcessDefName(calledProcessName);
        // Each call builds a new placeholder sub-process and replaces the one the activity pointed
        // at before.
        ProcessState processState =
            new ProcessState(calledProcessName, this, activityShortName);
        act.setCalledProcess(processState);
        return act;
    }

	public void list(StringBuffer buf) {
        String lineSep = System.getProperty("line.separator");       
		buf.append("  ProcessState: " + jobId + lineSep);
		buf.append("    processDefName = " + processDefName + lineSep);
		buf.append("    callStack = " + callStack + lineSep);
		// Printed only for called processes; the activity states follow, each formatted by
		// ActivityState.list.
		if (parentProcess != null) {
			buf.append("    parentProcess = " + parentProcess.processDefName + lineSep);
		}
		Iterator it = activityStateTable.values().iterator();
		while (it.hasNext()) {
			ActivityState actState = (ActivityState)it.next();
			actState.list(buf);
		}
	}

}
