/*
 * ActivityRuntimeException subtype whose constructors each pass their arguments unchanged to the
 * matching superclass constructor. Each takes a TraceMessageBW or a plain message, some with
 * XiNode data, a cause, or both.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityRuntimeException;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.datamodel.XiNode;

public class JoinFailureException extends ActivityRuntimeException {

    public JoinFailureException(TraceMessageBW errorMsg) {
        super(errorMsg);
    }

    public JoinFailureException(TraceMessageBW errorMsg, XiNode data, Throwable cause) {
        super(errorMsg, data, cause);
    }

    public JoinFailureException(String message) {
        super(message);
    }

    public JoinFailureException(String message, XiNode data) {
        super(message, data);
    }

    public JoinFailureException(String message, XiNode data, Throwable cause) {
        super(message, data, cause);
    }

}
