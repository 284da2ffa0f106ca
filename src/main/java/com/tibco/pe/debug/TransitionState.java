/*
 * Holds one transition's name, source activity and outcome. The outcome is TAKEN, NOT_TAKEN or
 * RESET as set by the owning ProcessState, or null before any is set.
 */
package com.tibco.pe.debug;

import java.io.Serializable;

/*
 * Captures the state of a single transition within a process.
 */
public class TransitionState implements Serializable {
    public static final String TAKEN = "Taken";
    public static final String NOT_TAKEN = "NotTaken";
    public static final String RESET = "Reset";

    protected String name;
    protected String fromActivity;
    protected String groupKey;
    protected String state;

    protected TransitionState(String name, String fromActivity) {
        this.name = name;
        this.fromActivity = fromActivity;
        // Computed once from the source activity; ProcessState.purgeGroup matches it by prefix.
        this.groupKey = DebugUtils.getGroupKey(fromActivity);
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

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
