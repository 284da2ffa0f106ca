/*
 * Holds one call stack frame, a process definition plus activity name, and prints it as
 * "definition/activity", or the bare activity when the definition is null or empty.
 */
package com.tibco.pe.core;

import java.io.Serializable;

/**
 * Class representing an entry in the callstack.
 */
public class CallStackEntry
    implements Serializable {

    public String processDefinition;
    public String activity;

    public CallStackEntry(String processDef, String activity) {
        processDefinition = processDef;
        this.activity = activity;
    }

    public String toString() {
        // The first frame that CallStack pushes has an empty definition, so it prints as just its
        // activity name.
        if (processDefinition == null || processDefinition.equals("")) {
            return activity;
        }
        return processDefinition + "/" + activity;
    }
}
