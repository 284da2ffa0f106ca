package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityRuntimeException;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.datamodel.XiNode;

/**
 * Runtime activity error that only forwards to ActivityRuntimeException. It is built either from a
 * TraceMessageBW message or from a pre-built string, optionally with the context node and a cause.
 */
public class UninitializedVariableException extends ActivityRuntimeException {

	/**
	 * Constructs an instance with the given error message key and message to log.
	 */
	public UninitializedVariableException(TraceMessageBW errorMsg) {
		super(errorMsg);
	}

	/**
	 * Constructs an instance with the given error message and data
	 * @param errorMsg the error message associated with this exception
	 * @param data the context node when the runtime error occurred
	 * @param cause an exception that caused this one, if any
	 */
	public UninitializedVariableException(TraceMessageBW errorMsg, XiNode data, Throwable cause) {
		// Both data and cause are passed through as given; this class neither checks nor replaces
		// them.
		super(errorMsg, data, cause);
	}

	/**
	 * Constructs an instance with the given pre-built message string.
	 */
	public UninitializedVariableException(String message) {
		super(message);
	}

	/**
	 * Constructs an instance with the given pre-built message string and data.
	 * @param message the pre-built message associated with this exception
	 * @param data the context node when the runtime error occurred
	 */
	public UninitializedVariableException(String message, XiNode data) {
		super(message, data);
	}

	/**
     * Constructs an instance with the given pre-built message string and data.
     * @param message the pre-built message associated with this exception
     * @param data the context node when the runtime error occurred
	 * @param cause an exception that caused this one, if any
	 */
	public UninitializedVariableException(String message, XiNode data, Throwable cause) {
		super(message, data, cause);
	}
}
