package com.tibco.pe.core;

import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.pe.plugin.ConfigErrorsHelperBW;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;

public class UnknownActivity extends Activity {
	String ref;
	String className;
	
	public UnknownActivity( String ref, String className) {
		super();
		this.ref = ref;
		this.className = className;
	}
	
	/**
	 * Get the Process input of the activity
	 * @return Process input Element
	 */
	public SmElement getInputClass( ) {
		return null;
	}

	/**
	 * Get the Process output of the activity
	 * @return Process output Element
	 */
	public SmElement getOutputClass( ) {
		return null;
	}

	/**
	 * Called by the Process Engine on each instance of the Activity to be executed
	 * @param pc ProcessContext associated with the business process executing this instance
	 * @param inputData input data for this activity instance
	 */
	public XiNode eval( ProcessContext pc, XiNode inputData) throws ActivityException{
		return null;
	}
	
	public void destroy() throws Exception {

	}
	
	/**
	 * @return Returns an array containing any configuration errors in the Activity
	 */
	public ConfigError[] getConfigErrors() {		
		ConfigError[] errors = null;
		
		// Returns null, not an empty array, when className is null or empty, so callers must
		// handle null. Otherwise it returns exactly one error.
		if( className != null && className.length() > 0 ) {
			errors = new ConfigError[1];
			// The message BWENGINE-100006 takes ref and className as its arguments.
			errors[ 0 ] = ConfigErrorsHelperBW.createConfigError(
				2, 
				TraceMessageBW.build("BWENGINE-100006", this.ref,  this.className ),
				null
			);
		}
		
		return errors;
	}
}
