/*
 * An ActivityException subclass that adds no behaviour of its own. Each constructor passes its
 * arguments straight to the matching superclass constructor, so code, data, cause and getCode work
 * exactly as they do there.
 */
package com.tibco.pe.plugin;

import com.tibco.xml.datamodel.XiNode;

public class ActivityRuntimeException extends ActivityException
{
    public ActivityRuntimeException(String code, String message)
    {
        super(code, message);
    }

    public ActivityRuntimeException(String code, String message, XiNode data)
    {
        super(code, message, data);
    }

    public ActivityRuntimeException(String code, String message, XiNode data, Throwable cause)
    {
        super(code, message, data, cause);
    }

    public ActivityRuntimeException(TraceMessageBW errorMsg)
    {
        super(errorMsg);
    }

    public ActivityRuntimeException(TraceMessageBW errorMsg, XiNode data, Throwable cause)
    {
        super(errorMsg, data, cause);
    }

    /**
     * Sets no code, so getCode depends on the cause.
     */
    public ActivityRuntimeException(String message)
    {
        super(message);
    }

    public ActivityRuntimeException(String message, XiNode data)
    {
        super(message, data);
    }

    public ActivityRuntimeException(String message, XiNode data, Throwable cause)
    {
        super(message, data, cause);
    }

}
