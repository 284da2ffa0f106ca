/*
 * Activity exception whose message is a TraceMessageBW, built from a message code or given
 * directly, with optional activity data and cause.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.TraceMessage;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.datamodel.XiNode;

public class EngineSupportException extends ActivityException {
	public EngineSupportException(String msgCode, Object p1, XiNode activityData, Throwable cause) {
		// Builds the message from the code with p1 as its parameter, and attaches the activity
		// data and the cause.
		super(TraceMessageBW.build(msgCode, p1), activityData, cause);
	}
	
	public EngineSupportException(String msgCode) {
		super(TraceMessageBW.build(msgCode));
	}	
	
	public EngineSupportException(TraceMessageBW traceMsg) {
		super(traceMsg);
	}
        	
	public EngineSupportException(TraceMessageBW traceMsg, XiNode curRoot, Throwable cause) {
		super(traceMsg, curRoot, cause);
	}
        
	public EngineSupportException(TraceMessage traceMsg, XiNode curRoot, Throwable cause) {
		// A plain TraceMessage is wrapped in a TraceMessageBW, because the superclass receives the
		// message in that form.
		super(new TraceMessageBW(traceMsg), curRoot, cause);
	}
        
		
}
