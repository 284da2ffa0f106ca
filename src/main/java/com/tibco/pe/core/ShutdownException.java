/*
 * Carries a trace message up to EngineSupportException and adds nothing else.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.TraceMessageBW;

public class ShutdownException extends EngineSupportException 
{
    public ShutdownException(TraceMessageBW traceMsg) 
    {
        super(traceMsg);
    }
}
