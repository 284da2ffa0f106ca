/*
 * Event source that, once activated, registers itself with the ProcessErrorHandler selected by
 * errorHandlerType. It then turns each error payload passed to onEvent into a new process event.
 * The same handler builds the registration key from the configuration parameters and supplies the
 * output schema. Each event gets its own OnErrorEventContext, which records completion when the
 * run finishes or fails.
 */
package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.EventSource;
import com.tibco.pe.plugin.EventSourceContext;
import com.tibco.pe.plugin.StarterEventContext;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;

public class OnErrorEventSource extends EventSource {
	boolean active = false;
	public static final String ProcessError="ProcessError";
	
	public static final ExpandedName ERRORCODE = ExpandedName.makeName("ErrorCode");
	public static final ExpandedName ERRORDESC = ExpandedName.makeName("ErrorDesc"); 
	public static final ExpandedName MSGDATA = ExpandedName.makeName("msgData");
	
	private String errorHandlerType="ServiceResource";

	@Override
	public void init(EventSourceContext context) throws ActivityException {
		super.init(context);
	}

	
	@Override
	public void activate() throws ActivityException {
		active = true;
		// register this source as the error executor for the configured key and process
		String key = ProcessErrorHandler.valueOf(errorHandlerType).buildkeyFromConfig(this.getConfigParms());
		// The key is the handler-built config key with the process model name appended, so
		// identical configs in different processes register separately.
		ProcessErrorHandler.valueOf(errorHandlerType).registerErrorExecutor(key+context.getProcessModelName(), this);
	}

	@Override
	public SmElement getOutputClass() {

		SmElement outputType = ProcessErrorHandler.valueOf(errorHandlerType).buildOutputClass();
		return outputType;
		
	}

    public String getType() {
    	return errorHandlerType;
    }

	@Override
	public void deactivate() {
		active = false;
	}

    public boolean isActive() {
		return active;
	}

	public boolean onEvent(XiNode data) {
		// Before activate or after deactivate, events are refused, and false tells the caller that
		// nothing was started.
		if (isActive() == false) {
			return false;
		}
		
		
		System.out.println("<<<<<<<<<onEvent Called<<<<<<<<<");
		context.newEvent(data, new OnErrorEventContext());
		
		return true;
	}
	
	class OnErrorEventContext extends StarterEventContext {

		boolean completed=false;

		@Override
		public void failed(XiNode fault) {
			setCompleted();
			
		}

		@Override
		public void finished(XiNode result) {
			setCompleted();
		}
		
		private void setCompleted() {
			// The flag is set under the context's monitor and notifyAll is called, which wakes any
			// thread waiting on this context.
			synchronized(this) {
				completed = true;
				notifyAll();
			}
		}
		
	}
}
