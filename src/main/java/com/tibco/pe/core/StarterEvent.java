package com.tibco.pe.core;

/**
 * What a job starter looked like when its state changed: the process, the starter activity and
 * the state, taken when the event is built.
 */
public class StarterEvent {
    private final String name;
    private final String starterName;
    private final String state;

    public StarterEvent(JobCreator jc) {
        name = jc.getName();
        starterName = jc.getStarterActivityName();
        state = jc.getStateAsString();
    }

    /** The process definition the starter creates jobs for. */
    public String getName() {
        return name;
    }

    public String getStarterName() {
        return starterName;
    }

    /** INACTIVE, ACTIVE or FLOW-CONTROLLED. */
    public String getState() {
        return state;
    }
}
