/*
 * Holds the state of one track within a running job: the current transition, the subprocess call
 * context (parentId, workflow, callStack), blocking flags, a stack of error handler names and a
 * stacked concurrency id. fullTaskName is cached from trans, parentId, callStack and workflow.
 * Only setTrans and setFullTaskName recompute it, so it goes stale when those fields change in
 * other ways. reset clears the per-call fields but leaves id, name, trans, the cached name and the
 * handler and group stacks as they are.
 */
package com.tibco.pe.core;

import com.tibco.xml.xdata.InputData;
import com.tibco.xml.xdata.xpath.VariableList;

import java.util.Stack;

final class Track {
	String name;
	Transition trans;
	/**
	 * listSummary treats a positive value as an absolute time in milliseconds and shows the time
	 * remaining; zero or less is shown as is.
	 */
	long napTime = 0;
	Object reply;
	int id;
	/**
	 * -1 means the track is not inside a subprocess call; any larger value switches naming to the
	 * subprocess forms.
	 */
	int parentId = -1;
	String workflow = null;
	String callStack = null;
	VariableList attributes = null;
	boolean blocked = false;
	boolean mergePending = false;
	ActivityControl ac = null;
	int retryCount = 0;
	String fromInvokeName = null;
	boolean afterExecutionBreak = false;
	InputData breakData = null;
	String rc = null;
	long startTime,
		callExecutionTime;
	private String fullTaskName;
	String concurrencyId = null;
	Stack concurrentGroup = null;
	Stack errorHandlers = null;

	
	/**
	 * setTrans runs while parentId is -1 and callStack is null, so the cached name starts as the
	 * plain task name.
	 */
	Track(Transition trans, int id) {
		name = trans.getName();
		setTrans(trans);
		this.id = id;
	}

	/**
	 * With skipSetTaskName true, fullTaskName stays null until setFullTaskName is called.
	 */
	Track(String name, Transition trans, int id, boolean skipSetTaskName) {
		this.name = name;
		this.trans = trans;
		if(!skipSetTaskName) fullTaskName = getTheFullTaskName();
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	void setFullTaskName() {
		fullTaskName = getTheFullTaskName();
	}
	
	void setTrans(Transition trans) {
		this.trans = trans;
		setFullTaskName();
	}
	
	/**
	 * The destination must be a TaskImpl. Example: callStack "A>B", workflow "Sub", task "Log"
	 * inside a subprocess gives "A>B>Sub/Log"; callStack "C" with no parent gives "C:Log".
	 */
	private String getTheFullTaskName() {

		if(trans == null) {
			return "**null transition**";
		}
		
		if(trans.destination == null) {
			return "**null destination**";
		}
		
		TaskImpl task = (TaskImpl)trans.destination;
		
		if(parentId > -1) {
			StringBuffer buf = new StringBuffer(1000);
			buf.append(callStack);
			buf.append('>');
			buf.append(workflow);
			buf.append('/');
			buf.append(task.getName());
			return buf.toString();
		} else if(callStack != null) {
			return new StringBuffer(1000).append(callStack).append(':').append(task.getName()).toString();
		} else {
			return task.getName();
		}
	}

	public String getFullTaskName() {
		return fullTaskName;
	}

	/**
	 * Prefixes the cached full task name with the job's workflow name and a slash.
	 */
	public String getFullCallName(Job job) {
		if(trans == null || trans.destination == null) return "undefined";
		return (job.getWorkflow().getName() + '/' + getFullTaskName() );
	}
	
	/**
	 * Keeps only the text after the last '/' of the destination name, so "proc/Log" becomes "Log".
	 * It is then prefixed with the subprocess workflow, if set, or else the job's workflow name.
	 */
	public String getXName(Job job) {
		String shortName;
		shortName = trans.destination.getName();
		int index = shortName.lastIndexOf('/');
		if(index > -1) {
			shortName = shortName.substring(index+1);
		}
		if(workflow != null) {  // a sub-workflow
			return (workflow + "/" + shortName);
		} else {
			return (job.wf.getName() + "/" + shortName);
		}
		
	}
	
	VariableList getAttributes() {
		return attributes;
	}
	
	/**
	 * Popping an absent or empty stack does nothing.
	 */
	public void popErrorHandler() {
		if(errorHandlers != null && !errorHandlers.empty()) {
			errorHandlers.pop();
		}
	}
	
	public String peekErrorHandler() {
		if(errorHandlers != null && !errorHandlers.empty()) {
			return (String)errorHandlers.peek();
		} else {
			return null;
		}
	}
	
	public void pushErrorHandler(String s) {
		if(errorHandlers == null) {
			errorHandlers = new Stack();
		}
		errorHandlers.push(s);
	}
	
	/**
	 * Ids are concatenated, and popConcurrencyId splits them at '#', so each pushed id is expected
	 * to start with '#'. The group name is pushed alongside on its own stack.
	 */
	public void pushConcurrencyId(String s, String groupName) {
		if(concurrencyId == null) {
			concurrencyId = s;
		} else {
			concurrencyId = concurrencyId + s;
		}
		if(concurrentGroup == null) {
			concurrentGroup = new Stack();
		}
		concurrentGroup.push(groupName);
	}
	
	/**
	 * Example: after pushing "#1" then "#2" the id is "#1#2". Popping returns "#2" and leaves
	 * "#1"; popping again returns "#1" and sets the id to null.
	 */
	public String popConcurrencyId() {
		int loc = concurrencyId.lastIndexOf('#');
		String result = concurrencyId.substring(loc);
		if(loc > -1) {
			concurrencyId = concurrencyId.substring(0, loc);
			if(concurrencyId.length() < 1) {
				concurrencyId = null;
			}
		}
		if(concurrentGroup != null) {
			concurrentGroup.pop();
		}
		return result;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer("Track{ name=" + name);
		buf.append(", id=" + id);
		buf.append(", napTime=" + napTime);
		buf.append(", trans=" + trans);
		buf.append(", reply=" + reply);
		buf.append(", blocked="+blocked);
		buf.append(", mergePending="+mergePending);
		if(callStack != null) {
			buf.append(", callStack="+callStack);
		}
		if(parentId > -1) {
			buf.append(", parentId=" + parentId);
			buf.append(", workflow="+workflow);
			buf.append(", attributes= " + attributes);
		}
		if(concurrencyId != null) {
			buf.append(", concurrencyId=" + concurrencyId);
		}
		buf.append(", ac=" + ac);
		if(ac != null) {
			buf.append(", ac.active=" + ac.active);
		}
		if(errorHandlers != null) {
			buf.append(", errorHandlers=" + errorHandlers);
		}
		buf.append(" }");
		return new String(buf);
	}
	
	public String listSummary() {
		StringBuffer buf = new StringBuffer("Track{id=" + id);
		buf.append(", trans=" + trans.getName());
		// For a future wake time this shows the milliseconds still to wait.
		buf.append(", napTime=" + (napTime <= 0 ? napTime : (napTime - System.currentTimeMillis())));
		if(blocked) {
			buf.append(", blocked");
		}
		if(mergePending) {
			buf.append(", mergePending");
		}
		if(reply != null) {
			buf.append(", reply=" + reply.getClass().getName());
		}
		if(callStack != null) {
			buf.append(", callStack="+callStack);
		}
		if(parentId > -1) {
			buf.append(", parentId=" + parentId);
			buf.append(", workflow="+workflow);
		}
		if(concurrencyId != null) {
			buf.append(", concurrencyId=" + concurrencyId);
		}
		if(ac != null) {
			buf.append(", ac.active=" + ac.active);
		}
		buf.append("}");
		return new String(buf);
	}
	
	/**
	 * Clears the call and wait state so the track can be reused; retryCount, ac, errorHandlers,
	 * concurrentGroup and the cached fullTaskName are not touched.
	 */
	void reset() {
		napTime = 0;
		reply = null;
		blocked = false;
		parentId = -1;
		workflow = null;
		callStack = null;
		mergePending = false;
		attributes = null;
		fromInvokeName = null;
		concurrencyId = null;
	}
}
