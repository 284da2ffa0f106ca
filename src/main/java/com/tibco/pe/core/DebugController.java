/*
 * Declares the operations a debugging client uses to drive an engine. The client connects with
 * string arguments, starts and suspends the engine, and creates jobs from a process name and start
 * data. Each job is then addressed by the long id that createProcess returns, to resume, inspect,
 * watch or kill it. Pool-wide and per-job listeners carry events back, and other queries expose
 * process definitions, their input and output schema terms, start and end activities, and startup
 * exceptions.
 */
package com.tibco.pe.core;

import com.tibco.sdk.tools.MFileSink;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.xpath.VariableList;

public interface DebugController
{
	void connect(String [] args) throws Exception;
	void start() throws Exception;
	void suspend() throws Exception;
	
	void addJobPoolListener(JobPoolListener l) throws Exception;
	void removeJobPoolListener(JobPoolListener l) throws Exception;
	/**
	 * The returned id is the jid that every per-job method below expects.
	 */
	long createProcess(String name, XiNode startData) throws Exception;
	void resumeProcess(long jid) throws Exception;
	void addJobListener(long jid, JobListener l) throws Exception;
	void removeJobListener(long jid, JobListener l) throws Exception;
	void updateConfig() throws Exception;
	VariableList getAttributes(long jid, int where) throws Exception;
	void setAttributes(long jid, int where, VariableList vars) throws Exception;
	boolean isRunning(long jid);
	long[] getJobIds();
	SmNamespaceProvider getSchemaProvider() throws Exception;
	String[] getProcessDefNames();
	boolean isConditionTrue(long jid, String tname, String condName) throws Exception;
	boolean processHasInput(String name) throws Exception;
	SmParticleTerm getProcessInput(String name) throws Exception;
	SmParticleTerm getProcessOutput(String name) throws Exception;
	JobStats getJobStats(long jid) throws Exception;
	JobPoolEvent describeJob(long jid) throws Exception;
	Exception[] getProcessStartupExceptions() throws Exception;
	String getProcessStartActivity(String process) throws Exception;
	String getProcessEndActivity(String process) throws Exception;
	String getActivityClassName(String process, String activityName) throws Exception;
	String killJob(long jid) throws Exception;
	void destroy() throws Exception;
	MFileSink getLogFileSink();
}
