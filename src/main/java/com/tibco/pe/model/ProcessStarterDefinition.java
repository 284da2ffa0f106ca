/*
 * A process starter is an activity definition with no extra state; both constructors pass their
 * arguments straight to ActivityDefinition.
 */
package com.tibco.pe.model;

import com.tibco.xml.datamodel.XiNode;

public class ProcessStarterDefinition extends ActivityDefinition {

    public ProcessStarterDefinition() {
        super();
    }

    public ProcessStarterDefinition(String name, String className, XiNode properties, String description) {
        super(name, className, properties, description);
    }
}
