/*
 * A plain holder for one command: its method name, input and output terms, name maps and
 * ConfigInfo, all set once in the constructor.
 */
package com.tibco.pe.core;

import com.tibco.xml.schema.SmParticleTerm;

import java.util.HashMap;

class CommandInfo
{
	String				method;
	SmParticleTerm 		input;
	SmParticleTerm 		output;
	HashMap				inputNameMap;
	HashMap				outputNameMap;
	ConfigInfo			configInfo;

	CommandInfo(String			method,
				SmParticleTerm 	input,
				SmParticleTerm 	output,
				HashMap			inputNameMap,
				HashMap			outputNameMap,
				ConfigInfo		configInfo)
	{
		this.method = method;
		this.input = input;
		this.output = output;
		this.inputNameMap = inputNameMap;
		this.outputNameMap = outputNameMap;
		this.configInfo = configInfo;
	}
}
