/*
 * Keeps the engine's built workflows keyed by process name and builds them from process models
 * with WorkflowBuilder. loadWorkflows builds each model from Engine.getModels that is not yet
 * present and records each build failure in the pool's errorWorkflows table rather than stopping.
 * loadWorkflow builds one model and lets its exception propagate. Adding a workflow removes its
 * name from the pool's notLoadedList.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.model.ProcessModel;
import com.tibco.share.util.Trace;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class that consists of helper methods for the handling of workflows in a engine object
 */
public class WorkflowLoader
{

	
	HashMap workflows = new HashMap();
	Hashtable errorWorkflows;
	
	Trace errTracer;
	Trace startupTracer;
	RepoAgent repoAgent;
	JobPool	pool;

	public WorkflowLoader(RepoAgent agent, Trace errTracer, Trace startupTracer, JobPool pool) {
		this.errTracer = errTracer;
		this.startupTracer = startupTracer;
		this.repoAgent = agent;
		this.pool = pool;
		// Reads the pool's error table, so the pool must be non-null here; failures recorded later
		// by setWorkflows land in the pool's own table.
		this.errorWorkflows = pool.errorWorkflows;
	}
	
	public void addWorkflow(Workflow wf ) {
			// A workflow with an existing name replaces the old one.
			workflows.put(wf.getName(), wf);
			if(pool != null)
			pool.notLoadedList.remove(wf.getName());
	}
	
	public void	removeWorkflow(String name) {
		workflows.remove(name);
	}
	
	public Workflow getWorkflow(String name) {
		return (Workflow)workflows.get(name);
	}
	
	public void removeAll() {
		workflows.clear();
	}

	public void uninitWorkflows() {
		Iterator workflows = getWorkflows();
		while(workflows.hasNext()) {
			Workflow wf = (Workflow) workflows.next();
			wf.uninit();
		}
	}

	public void listWorkflows() {
		listWorkflows(System.out);
	}

	public void listWorkflows(PrintStream ps) {
		Iterator workflows = getWorkflows();
		while(workflows.hasNext()) {
			Workflow wf = (Workflow) workflows.next();
			com.tibco.pe.core.WorkflowUtils.list(wf, ps);
		}
	}
	
	public final int	size() {
		return workflows.size();
	}
	
	public Iterator getWorkflows() {
		return workflows.values().iterator();
	}
	
	public void loadWorkflows() {
		setWorkflows(errTracer, startupTracer);
	}

	public Workflow loadWorkflow(ProcessModel pm) throws Exception {
		WorkflowBuilder builder = new WorkflowBuilder();
		Workflow wf = builder.build(repoAgent, pm, errTracer, startupTracer, pool);
		// Unlike setWorkflows, this rebuilds and replaces a workflow already loaded under the same
		// name.
		addWorkflow(wf);
		if(Engine.isStartupTracing())
			startupTracer.println("initialized process " + wf.getName());
		return wf;
	}
	
	public Exception[] getWorkflowBuildErrors() {
		// One exception per failed model name; a later failure for the same name replaces the
		// earlier one.
		return (Exception[])errorWorkflows.values().toArray(new Exception[0]);
	}
	
	protected void setWorkflows(Trace errTracer, Trace detailTracer) {
		WorkflowBuilder builder = new WorkflowBuilder();
		Vector models = Engine.getModels();
		if(models != null) {
			for(int i=0; i<models.size(); i++) {
				if(models.get(i)!=null) {
					try{
						// Models already loaded are skipped, so repeated calls build only new
						// ones.
						if(getWorkflow(((ProcessModel)models.get(i)).getName())==null) {
							Workflow wf = builder.build(repoAgent, (ProcessModel)models.get(i), errTracer, detailTracer, pool);
							addWorkflow(wf);
							if(Engine.isStartupTracing())
								startupTracer.println("initialized process " + ((ProcessModel)models.get(i)).getName());
						}
					}
					catch(Exception e) {
						// The failure is reported and recorded, and the loop goes on with the next
						// model.
						Engine.getEngineContext().handleException(null, e);
						errorWorkflows.put(((ProcessModel)models.get(i)).getName(), e);
					}
				}
			}
		}
	}


}
