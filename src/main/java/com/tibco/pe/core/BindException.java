package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityRuntimeException;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.datamodel.XiNode;

/**
 * This type extends {@link ActivityRuntimeException} and is used to denote bind exceptions.
 */
public class BindException extends ActivityRuntimeException {

    /**
     * This is the same as the three-argument form with no data node.
     */
    public BindException(TraceMessageBW cause, Throwable t) {
        super(cause, null, t);
    }

    public BindException(TraceMessageBW cause, XiNode data, Throwable t) {
        super(cause, data, t);
    }
}
