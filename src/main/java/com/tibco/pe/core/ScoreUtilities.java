/*
 * Builds a correlation variable name by mangling the activity name and prefixing "_correlation_".
 */
package com.tibco.pe.core;

import com.tibco.xml.xdata.bind.OutputBindingRunner;

public class ScoreUtilities {
	
	
	public static String makeVariableName( String correlationName ) {
		
		correlationName = OutputBindingRunner.mangleActivityName( correlationName );
		return "_correlation_" + correlationName;
		
	}

}
