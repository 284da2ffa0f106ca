package com.tibco.pe.debugClient;

import java.io.Serializable;

/**
 * This class contains the state (taken/notTaken) of a branching transition.
 * Instances of this class are created and managed by a process
 * and are returned as unmodifiable objects by the process.
 */
public class TransitionState implements Serializable{
    public static final String TAKEN = "Taken";
    public static final String NOT_TAKEN = "NotTaken";
    public static final String RESET = "Reset";
    protected String name;
    protected String fromActivity;
    protected String groupKey;
    protected String state;
    
    /**
     * Creates an instance of this class.
     * @param name Name of the transition.
     * @param fromActivity Actvity where this transition starts.
     */
    protected TransitionState(String name, String fromActivity) {
        this.name = name;
        this.fromActivity = fromActivity;
        groupKey = DebugUtils.getGroupKey(fromActivity);
    }
    
    /** Returns the transition name.
     */
    public String getName() {
        return name;
    }
    
    /** Returns the state of the transition if it is executed.
     * State is either taken, notTaken or reset.
     */
    public String getState() {
        return state;
    }
    
    /** Returns the name of the activity from which this transition emanates.
     */
    public String getFromActivity() {
        return fromActivity;
    }
    
    protected void setState(String state) {
        this.state = state;
    }
    
    protected String getGroupKey() {
        return groupKey;
    }
}
