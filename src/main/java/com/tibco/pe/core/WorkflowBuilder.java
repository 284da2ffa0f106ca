/*
 * Turns a process model into a runnable workflow graph. build reads engine properties to set job
 * limits, job recording and memory-saving mode, and creates the process starter. It then calls
 * buildGroup recursively to create tasks and transitions, with task names joined by slashes. When
 * transition cycles are disallowed, it computes per-task predecessor sets, which also detects
 * cycles, and optionally per-task referenced-variable sets. The pool and startupTracer fields are
 * set by build and read by buildGroup and getReferencedVars, so those helpers depend on build
 * having set them first.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.model.ActivityDefinition;
import com.tibco.pe.model.ActivityReport;
import com.tibco.pe.model.GroupDefinition;
import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.model.ProcessReport;
import com.tibco.pe.model.ProcessStarterDefinition;
import com.tibco.pe.model.TransitionDefinition;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.util.EngineProperties;
import com.tibco.share.util.LinkedException;
import com.tibco.share.util.Trace;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.xdata.bind.BindingRunner;
import com.tibco.xml.xdata.bind.TemplateBinding;
import com.tibco.xml.xdata.xpath.FunctionResolver;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * WorkflowBuilder builds an object graph that represents a single workflow
 */
public class WorkflowBuilder
{
	/**
	 * Set on each build call; getReferencedVars asks every agent in its serviceAgents map for
	 * extra referenced variables.
	 */
	private JobPool pool;
	private Trace startupTracer;

	public WorkflowBuilder()
	{
	}

	/**
	 * Any exception after the settings step destroys a created starter, uninitialises the workflow
	 * and rethrows it wrapped in an EngineSupportException. Config errors found earlier are thrown
	 * as a plain Exception.
	 */
	public Workflow build(RepoAgent repoAgent, ProcessModel pm, Trace errTracer, Trace startupTracer, JobPool pool) throws Exception
	{
		this.pool = pool;
		this.startupTracer = startupTracer;
		Workflow wf = new WorkflowImpl(pm.getName());
		ProcessReport pr = new ProcessReport(pm, JobPool.engineClassLoader, repoAgent);

		//Load process report in PoA
		Bw5AspectServiceAgent poaServiceAgent = (Bw5AspectServiceAgent) Engine.getEngineContext().getServiceAgent("bw5.poa.serviceAgent");
		// The agent is optional; the report is handed to it only when one is registered under that
		// key.
		if (null != poaServiceAgent) {
			poaServiceAgent.loadProcess(pr);
		}

		wf.setNamespaceProvider(pr.getProcessScopeProvider());
		wf.setNamespaceMapper(pm.getNamespaceMapper());
		wf.setTransitionCycleAllowed(pm.isTransitionCycleAllowed());
		wf.setScore(pm.isScore());
		// Checked after the namespace settings and before the report is stored, so a misconfigured
		// process never gets a report attached; the exception text is the collected error list.
		if (pr.hasConfigError(true))
		{
			throw new Exception(pr.getConfigErrors(true));
		}
		wf.setProcessReport(pr);

		VariableDefinitionList processVars = pr.getProcessVariables();
		wf.setProcessType(processVars);

		wf.setProcessInput(pr.getInputType());
		wf.setProcessOutput(pr.getOutputType());

		try
		{
			// Each per-process setting is looked up as "Key.<name>", then "Key./<name>", then the
			// global "Key.*", then a fixed default. Example: a process "a/b" with only
			// "MaxJobs./a/b=5" defined gets 5; with nothing defined it gets 0.
			int globalMaxJobs = Engine.props.getInt("MaxJobs.*", 0);
			boolean globalKeepLoaded = Engine.props.getBoolean("ActivationLimit.*", false);
			int maxJobs;
			String processProperty = "MaxJobs." + pm.getName();
			if (Engine.props.containsKey(processProperty)) {
				maxJobs = Engine.props.getInt(processProperty, globalMaxJobs);
            }
			else
			{
				processProperty = "MaxJobs./" + pm.getName();
				maxJobs = Engine.props.getInt(processProperty, globalMaxJobs);
			}
			processProperty = "ActivationLimit." + pm.getName();
			boolean keepLoaded;
			if (Engine.props.containsKey(processProperty)) {
				keepLoaded = Engine.props.getBoolean(processProperty, globalKeepLoaded);
            }
			else
			{
				processProperty = "ActivationLimit./" + pm.getName();
				keepLoaded = Engine.props.getBoolean(processProperty, globalKeepLoaded);
			}

			EngineProperties ep = Engine.props.getBranch("JobLimits");
			String jobLimits;
            // JobLimits overrides the two values above only when some JobLimits property or
            // default exists. "activation" and "memory" change only keepLoaded, "none" also forces
            // maxJobs to 0, and any other value throws, which the outer catch wraps.
            if (!ep.isEmpty() || !ep.getDefaults().isEmpty())
            {
                String globalJobLimits = Engine.props.getString("JobLimits.*", "none");
                processProperty = "JobLimits." + pm.getName();
                if (Engine.props.containsKey(processProperty)) {
                    jobLimits = Engine.props.getString(processProperty, globalJobLimits);
                }
                else
                {
                    processProperty = "JobLimits./" + pm.getName();
                    jobLimits = Engine.props.getString(processProperty, globalJobLimits);
                }
                if ("activation".equals(jobLimits)) {
                    keepLoaded = true;
                }
                else if ("memory".equals(jobLimits)) {
                    keepLoaded = false;
                }
                else if ("none".equals(jobLimits))
                {
                    maxJobs = 0;
                    keepLoaded = false;
                }
                else
                {
                    throw new Exception("invalid property value for JobLimits: " + jobLimits);
                }
            }
			
			wf.setMaxJobs(maxJobs, keepLoaded);
            // RecordJob defaults to true per process, but only when JobRecording.Enabled is set;
            // record mode is only ever switched on here, never off.
            boolean jobRecordingEnabled = Engine.props.getBoolean("JobRecording.Enabled", false);
            if(jobRecordingEnabled){
                boolean globalRecordJob = Engine.props.getBoolean("RecordJob.*", true);
                boolean recordJob;
                processProperty = "RecordJob." + pm.getName();
                if (Engine.props.containsKey(processProperty)) {
                    recordJob = Engine.props.getBoolean(processProperty, globalRecordJob);
                }
                else
                {
                    processProperty = "RecordJob./" + pm.getName();
                    recordJob = Engine.props.getBoolean(processProperty, globalRecordJob);
                }
                if(recordJob){
                    wf.setRecordMode(true);
                }

            }
			if (pr.getStarter() != null)
			{
				ProcessStarterDefinition psd = pr.getStarter().getProcessStarterDefinition();
				try
				{
					if (psd != null)
					{
						ProcessStarter ps = new ProcessStarter(psd);
						wf.setStarter(ps);
						// Engine.noinit skips starter initialisation but still attaches the
						// starter to the workflow.
						if (!Engine.noinit)
						{
							ps.init(pool, wf, wf.getProcessInput(), repoAgent);
						}
					}
				}
				catch (Exception e)
				{
					// The starter is detached before rethrowing, so the outer catch does not
					// destroy a starter whose init failed.
					wf.setStarter(null);
					throw new LinkedException(TraceMessageBW.build("BWENGINE-100012", wf.getName(), psd.getName()).getMsgText(), e);
				}
			}

			// An empty prefix leaves top-level task names unprefixed; nested groups extend it with
			// "name/".
			buildGroup(pm, wf, pr, errTracer, "", repoAgent);

			wf.setStartTask(pm.getStartActivityName());

			// Predecessor tables are built only when cycles are disallowed, because
			// getPredecessorTable throws on any cycle. updatePredecessorTable must run after
			// buildPredecessorTables, since it consumes the looseEnds list that
			// buildPredecessorTables fills.
			if (!wf.isTransitionCycleAllowed())
			{
				ArrayList looseEnds = new ArrayList();
				buildPredecessorTables(wf, looseEnds);
				if (Engine.isDebugTracing())
				{
					listPredecessorTables(wf);
				}
				updatePredecessorTable(wf, looseEnds);
			}
			
			// Same lookup order as the other settings, with a global default of false. The GC
			// tables are built only when cycles are disallowed, which is also the case where the
			// cycle check above has already passed.
			boolean globalGCEnabled = Engine.props.getBoolean("EnableMemorySavingMode", false);
			boolean gcEnabled;
			processProperty = "EnableMemorySavingMode." + pm.getName();
			if (Engine.props.containsKey(processProperty)){
				gcEnabled = Engine.props.getBoolean(processProperty, globalGCEnabled);
			}
			else{
				processProperty = "EnableMemorySavingMode./" + pm.getName();
				gcEnabled = Engine.props.getBoolean(processProperty, globalGCEnabled);
			}
			
			if(!wf.isTransitionCycleAllowed() && gcEnabled){
				wf.setGarbageCollectionEnabled(true);
				buildGCTables(wf);
			}else{
				wf.setGarbageCollectionEnabled(false);
			}
		}
		catch (Exception e)
		{
			if (wf.getStarter() != null)
			{
				wf.getStarter().destroy();
			}
			wf.uninit();
			throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100014", pm.getName()), null, e);
		}

		return wf;
	}

	/**
	 * Creates a start task and an end task for the group, linked both ways through setGroup (true
	 * marks the start side), and registers the end task under the group path. It then creates one
	 * task per plain activity and recurses into nested groups, then wires transitions. Example:
	 * activity "A" in nested group "G" under the root gets the prefix "G/" and the task name
	 * "G/A".
	 */
	private void buildGroup(GroupDefinition gp, Workflow wf, ProcessReport report, Trace errTracer, String prepend, RepoAgent repoAgent) throws Exception{
		// Nested groups at this level, keyed by their unprefixed name, so transitions that name a
		// group can be redirected to its start or end task.
		Hashtable groupNames = new Hashtable();
		Task groupStart = new TaskImpl();
		Task groupEnd = new TaskImpl();
		ActivityDefinition acStart = new ActivityDefinition(gp.getStartActivityName(), gp.getClassName(), gp.getProperties(), gp.getDescription());
		acStart.setInputBinds(gp.getInputBinds());
		acStart.setJoinToggle(gp.getJoinToggle());
		acStart.setJoinCondition(gp.getJoinCondition());
		groupStart.setActivity(acStart);
		ActivityDefinition acEnd = new ActivityDefinition(gp.getEndActivityName(), gp.getClassName(), gp.getProperties(), gp.getDescription());
		if(gp instanceof ProcessModel)
		{
			acEnd.setInputBinds(((ProcessModel)gp).getStopInputBindings());
		}
		groupEnd.setActivity(acEnd);
		groupStart.setGroup(groupEnd, true);
		groupEnd.setGroup(groupStart, false);
		groupStart.init(prepend+gp.getStartActivityName(), gp.getProperties(), wf, repoAgent);
		wf.addTask(groupStart);
		groupEnd.init(prepend+gp.getEndActivityName(), gp.getProperties(), wf, repoAgent);
		wf.addTask(groupEnd);
		// A prefix longer than one character means this is a nested group; the trailing slash is
		// dropped to form its path, e.g. "Outer/Inner/" becomes "Outer/Inner". At the top level,
		// the model's own name is used instead.
		if (prepend.length() > 1)
		{
			wf.addGroupEnd(prepend.substring(0,prepend.length() - 1), groupEnd);
		} else
		{
			wf.addGroupEnd(gp.getName(), groupEnd);
		}
		for (int i=0; i < gp.activityCount(); i++)
		{
			ActivityDefinition acDef = gp.getActivity(i);
			// An "inherit" join toggle is replaced by the group's toggle. This mutates the shared
			// activity definition, so the change persists after the build.
			if ("inherit".equals(acDef.getJoinToggle()))
			{
				acDef.setJoinToggle(gp.getJoinToggle());
			}
			if (acDef instanceof GroupDefinition)
			{
				groupNames.put(acDef.getName(), acDef);
				buildGroup((GroupDefinition)acDef, wf, report, errTracer, prepend+acDef.getName()+"/", repoAgent);
			} else
			{
				Task task = new TaskImpl();
				task.setActivity(acDef);
				task.init(prepend+acDef.getName(), acDef.getProperties(), wf, repoAgent);
				wf.addTask(task);
				// Error and event handlers are registered against the path of the group that
				// contains them; catch handlers are also keyed by the expanded name they catch.
				if (task.getActivity() instanceof OnErrorHandler)
				{
					ExpandedName nameToCatch = ((OnErrorHandler)task.getActivity()).getCatchExpandedName();
					if (prepend.length() > 1)
					{
						wf.addCatchTransition(prepend.substring(0, prepend.length() - 1), nameToCatch, task);
					} else
					{
						wf.addCatchTransition(gp.getName(), nameToCatch, task);
					}
				} else if (task.getActivity() instanceof OnEventHandler)
				{
					if (prepend.length() > 1)
					{
						wf.addEventTransition(prepend.substring(0, prepend.length() - 1), task);
					} else
					{
						wf.addEventTransition(gp.getName(), task);
					}
				}
			}
		}
		for (int i=0; i < gp.transitionCount(); i++)
		{
			TransitionDefinition tr = gp.getTransition(i);
			String fromName = tr.getFromActivity();
			// A transition leaving a nested group starts at that group's end task, e.g. "Sub"
			// becomes prefix + "Sub/" + end activity name. A transition entering a group targets
			// its start task in the same way.
			if (groupNames.containsKey(fromName))
			{
				fromName = prepend + fromName + "/" + ((GroupDefinition)groupNames.get(fromName)).getEndActivityName();
			} else
			{
				fromName = prepend + fromName;
			}
			Task orig = wf.getTask(fromName);
			// A transition whose source task is missing is skipped; it is only logged, and only
			// when the tracer is on.
			if (null == orig)
			{
				if (null != errTracer && errTracer.state) {
					errTracer.timeStamp();
					errTracer.println("Error: Could not find the " + tr.getFromActivity() + " activity for transition "+ tr.getName() + " in " + wf.getName());
					errTracer.flush();
				}
			} else
			{	// Only if the transtions are valid must the resolver be loaded.
				String toName = tr.getToActivity();
				if (groupNames.containsKey(toName))
				{
					toName = prepend + toName + "/" + ((GroupDefinition)groupNames.get(toName)).getStartActivityName();
				} else
				{
					toName = prepend + toName;
				}
				FunctionResolver functions = repoAgent.getFunctionResolver();
				Transition trans = new Transition(tr.getName(), wf.getTask(toName), tr.getExpression(), functions, wf.getNamespaceMapper());
				wf.addTransition(orig, trans);
			}
		}
		//Add start and end transitions for tasks in the process which don't have them
		if (wf.isScore() && (gp instanceof ProcessModel))
		{
			Iterator it = wf.getTasks();
			while (it.hasNext())
			{
					Task task = (Task)it.next();

					Transition[] transTo = WorkflowUtils.getTransitionsInto(wf, task);
					// Gives a task with no incoming transitions one from the process start.
					// Skipped are handlers, group end tasks, starts of groups nested more than one
					// level deep, and plain tasks inside any group. A top-level group start is
					// connected using its group name in the transition name.
					if ((transTo == null) && !(task.getActivity() instanceof ProcessGroup))
					{
						if (task.getActivity() instanceof OnErrorHandler || task.getActivity() instanceof OnEventHandler)
							continue;
						//Add transition from process start to this task if there are no transitions into it
						String toName = task.getName();
						if (task.getActivity() instanceof ActivityGroup)
						{
							if (((TaskImpl)task).isEndActivity)
								continue;
							if (isNestedGroup(toName))
								continue;
							toName = ((ActivityGroup)task.getActivity()).getGroupName();
						}
						else {
							if (inGroup(toName))
								continue;
						}
						if (Engine.isStartupTracing())
							startupTracer.println("add transition: "+groupStart.getName()+"2transition2"+toName);
						wf.addTransition(groupStart, new Transition(groupStart.getName()+"2transition2"+toName, task));
					}
					// Mirror case for tasks with no outgoing transitions, which get one to the
					// process end. Among group tasks, only end tasks of top-level groups qualify.
					// A continue in the block above also skips this check for that task.
					if ((task.getTransitionCount() == 0) && !(task.getActivity() instanceof ProcessGroup))
					{
					//Add transition from this task to process end if there are no transitions from it
						String fromName = task.getName();
						if (task.getActivity() instanceof ActivityGroup)
						{
							if (!((TaskImpl)task).isEndActivity)
								continue;
							if (isNestedGroup(fromName))
								continue;
							fromName = ((ActivityGroup)task.getActivity()).getGroupName();
						}
						else {
							if (inGroup(fromName))
								continue;
						}
						if (Engine.isStartupTracing())
							startupTracer.println("add transition: "+fromName+"2transition2"+groupEnd.getName());
						wf.addTransition(task, new Transition(fromName+"2transition2"+groupEnd.getName(), groupEnd));
					}
			}
		}
	}

	/**
	 * True when the name has more than one slash: "A/B/start" gives true, while "A/start" and a
	 * name with no slash give false (both indexes are equal).
	 */
	private boolean isNestedGroup(String taskName)
	{
		int index1 = taskName.lastIndexOf('/');
		int index2 = taskName.indexOf('/');
		if (index1 != index2)
			return true;
		return false;
	}

	/**
	 * Any slash means the task lives inside some group.
	 */
	private boolean inGroup(String taskName)
	{
		int index1 = taskName.indexOf('/');
		if (index1 > -1)
			return true;
		return false;
	}

	/**
	 * Collects loose ends (tasks with no outgoing transitions). A task with more than one incoming
	 * transition receives its full transitive predecessor set. A LoopGroup end task also receives
	 * it when the system property bw.engine.allowParallelExecution is "true". The memo map is
	 * shared across all tasks, so each set is computed once.
	 */
	private void buildPredecessorTables(Workflow wf, ArrayList looseEnds) throws Exception
	{
		HashMap predecessorTables = new HashMap();
		Iterator it = wf.getTasks();
		Set predecessors;
		while (it.hasNext())
		{
			Task task = (Task)it.next();
			if (task.getTransitionCount() == 0)
			{
				looseEnds.add(task);
			}

			Set visits = new HashSet();
			predecessors = getPredecessorTable(wf, task, predecessorTables, visits);
			Transition[] transInto = WorkflowUtils.getTransitionsInto(wf, task);
			if ((transInto != null) && ((transInto.length > 1)))
			{
				task.addPredecessors(predecessors);
			}
			else if(((TaskImpl)task).isEndActivity && task.getActivity() instanceof LoopGroup){
				if("true".equals(System.getProperty("bw.engine.allowParallelExecution"))){
					task.addPredecessors(predecessors);
				}
			} 
		}
	}

	/**
	 * Depth-first walk backwards over incoming transitions. visits holds the current path, and
	 * each branch gets its own copy, so a diamond (A to B, A to C, B and C to D) is not reported
	 * as a cycle. Example of a cycle: for A to B to A, computing A marks {A}, recursion into B
	 * marks {A,B}, and B's predecessor A is already on the path, so it throws.
	 */
	private Set getPredecessorTable(Workflow wf, Task task, Map predecessorTables, Set visits) throws Exception
	{
		visits.add(task);
		if (predecessorTables.containsKey(task))
		{
			return (Set)predecessorTables.get(task);
		}
		Set predecessors = new HashSet();
		Transition[] transInto = WorkflowUtils.getTransitionsInto(wf, task);
		if (transInto != null)
		{
			for (int i=0; i < transInto.length; i++)
			{
				Task taskBefore = WorkflowUtils.getOriginatingTask(wf, transInto[i]);
				if(visits.contains(taskBefore))
				{
					throw new Exception("transition cycle detected in ["+wf.getName() + " - "+task.getName()+ "]");
				}
				predecessors.add(taskBefore);
				predecessors.addAll(getPredecessorTable(wf, taskBefore, predecessorTables, new HashSet(visits)));
			}
		}
		predecessorTables.put(task, predecessors);
		return predecessors;
	}

	/**
	 * Every name, including the last, is followed by ", ".
	 */
	private String getPredecessorNames(Task task)
	{
		StringBuffer buf = new StringBuffer();
		Iterator it = task.getPredecessors();
		while (it.hasNext())
		{
			String name = ((Task)it.next()).getName();
			buf.append(name);
			buf.append(", ");
		}
		return buf.toString();
	}

	/**
	 * Debug-only dump to standard output; reads the predecessors field of TaskImpl directly for
	 * the count.
	 */
	private void listPredecessorTables(Workflow wf)
	{
		Iterator it = wf.getTasks();
		while (it.hasNext())
		{
			Task task = (Task)it.next();
			if (task.getPredecessors() != null)
			{
				System.out.println(((TaskImpl)task).predecessors.size() + " predecessors for " + task.getName() + " = " + getPredecessorNames(task));
			} else {
				System.out.println("0 predecessors for " + task.getName());
			}
		}
	}

	/**
	 * Each loose end becomes a predecessor of the end task of its enclosing group. The group comes
	 * from the name before the last slash, e.g. "G/A" maps to group "G", or from the workflow name
	 * for a top-level task. The group end task itself is skipped.
	 */
	private void updatePredecessorTable(Workflow wf, ArrayList looseEnds)
	{
		Iterator it = looseEnds.iterator();
		while (it.hasNext())
		{
			Task task = (Task)it.next();

			String groupName = task.getName();
			int index = groupName.lastIndexOf('/');
			if (index > 0)
			{
				groupName = groupName.substring(0,index);
			} else
			{
				groupName = task.getWorkflow().getName();
			}
			Task groupEnd = wf.getGroupEnd(groupName);
			if (task != groupEnd)
			{
				ArrayList collection = new ArrayList();
				collection.add(task);
				groupEnd.addPredecessors(collection);
			}
		}
	}

	/**
	 * Sentinel list compared by identity: an activity that returns this exact instance has its
	 * referenced variables taken from the process report instead.
	 */
	public static List allVars = new ArrayList(0);
	/**
	 * First pass computes each task's referenced variables, including everything downstream, and
	 * collects the catch handlers. Catch-handler variables are then pushed from the start task
	 * along every reachable path, and into each handler from the others. A final pass adds loop
	 * variables to the tasks inside each loop.
	 */
	private void buildGCTables(Workflow wf) throws Exception{
		HashMap gcTables = new HashMap();
		Iterator it = wf.getTasks();
		Set referencedVars;
		List catchTaskList = new ArrayList();
		while (it.hasNext())
		{
			Task task = (Task)it.next();

			referencedVars = getReferencedVars(wf, task, gcTables);
			task.setReferencedVars(referencedVars);
			if(task.getActivity() instanceof OnErrorHandler)
				catchTaskList.add(task);
		}

		Task startTask = wf.getStartTask();
		Set referencedVarsForAllCatchs = getReferencedVarForCatchTasks(catchTaskList);
		//For start task all the catch tasks referenced vriables should be added.
		if(referencedVarsForAllCatchs.size() > 0){
			updateTaskReferenceVar(startTask,referencedVarsForAllCatchs, new ArrayList());
		}
		//For each of the catch tasks the referenced variables of the remaining
		// catch tasks are added.
		ListIterator catchItr = catchTaskList.listIterator();
		while(catchItr.hasNext()){
			Task task = (Task)catchItr.next();
			List tempList = new ArrayList();
			tempList.addAll(catchTaskList);
			tempList.remove(task);
			referencedVars = getReferencedVarForCatchTasks(tempList);
			updateTaskReferenceVar(task,referencedVars, new ArrayList());
		}
		it = wf.getTasks();
		while (it.hasNext())
		{
			Task task = (Task)it.next();
			updateReferences(wf, task);
		}
	}

	/**
	 * Union of the current referenced sets of the given tasks; an empty list gives an empty set.
	 */
	public Set getReferencedVarForCatchTasks(List catchList){
		Set referencedVars = new HashSet();
		Iterator itr = catchList.iterator();
		while(itr.hasNext()){
			Task task = (Task)itr.next();
			referencedVars.addAll(task.getReferencedVars());
		}
		return referencedVars;
	}

	/**
	 * Depth-first along outgoing transitions, adding the variables to each reachable task once;
	 * visitedTasks stops revisits on shared successors. It adds into the set the task already
	 * holds, which is the same set object stored in the memo map. Each transition followed also
	 * prints the task name to standard output.
	 */
	public void updateTaskReferenceVar(Task task, Set referenceVar, List visitedTasks){
		if(visitedTasks.contains(task))
			return;
		visitedTasks.add(task);
		task.getReferencedVars().addAll(referenceVar);
		if(task.getTransitionCount() > 0){
			for (int i=0; i < task.getTransitionCount(); i++){
				System.out.println("TaskName="+task.getName());
				Transition fromTransition = task.getTransition(i);
				updateTaskReferenceVar(fromTransition.destination, referenceVar, visitedTasks);
			}
		}
	}

	/**
	 * The result is the set of variables this task or any downstream task may read: its input
	 * variable, the activity's reported variables, input-binding and transition-condition
	 * variables, each successor's set and service-agent additions. Recursion has no cycle guard
	 * and is memoized per task, so a shared successor is computed only once.
	 */
	private Set getReferencedVars(Workflow wf, Task task, Map gcTables) throws Exception{

		if (gcTables.containsKey(task))
		{
			return (Set)gcTables.get(task);
		}

		Set referencedVars = new HashSet();

		String inputVar = task.getActivity().getInputVariableName();
		if(inputVar != null)
			referencedVars.add(inputVar);

		TemplateBinding inputBinding = task.getActivityDefinition().getInputBinds();

		// A null list is treated as no variables, and the allVars sentinel is replaced by a new
		// list of the activity report's process input variable names.
		List list = task.getActivity().getReferencedVariables();
		if(list == null){
			//No referenced variables reported by the activity
			list = new ArrayList();
		}else if(list == allVars){
			//If list is allVars referenced variables is take from process report.
			ActivityReport ar = wf.getProcessReport().getActivity(task.getName());
			String[] vars = ar.getProcessInputVariables().getVariableNames();
			list = new ArrayList(Arrays.asList(vars));
		}

		if(inputBinding != null){
			BindingRunner.getAllVariables(inputBinding, list);
		}

		if(task.getTransitionCount() > 0){
			for (int i=0; i < task.getTransitionCount(); i++){
				Transition fromTransition = task.getTransition(i);
				if(fromTransition.getRunner() != null){
					fromTransition.getRunner().getAllVariables(list);
				}
				//Get referenced variables for the next transition's task
				referencedVars.addAll(getReferencedVars(wf, fromTransition.destination, gcTables));
			}
		}
		//A GenerateErrorActivity without outgoing transitions inside a group
		//continues with the referenced variables of the enclosing group end.
		else if(task.getActivity() instanceof GenerateErrorActivity && inGroup(task.getName()))
		{

			referencedVars.addAll(getReferencedVars(wf, wf.getGroupEnd(getGroupName(task.getName())), gcTables));
		}

		// Every value in the pool's serviceAgents map is cast to AgentJobCreator and asked for the
		// variables it needs for this workflow and task name.
		Iterator it = pool.serviceAgents.values().iterator();
		while (it.hasNext()) {
			AgentJobCreator agent = (AgentJobCreator)it.next();
			List refs = agent.getReferencedVariables(wf.getName(), task.getName());
			if (refs != null) {
				referencedVars.addAll(refs);
			}
		}

		referencedVars.addAll(list);
		// Stored only after the successors are done, so the memo never holds a partial set.
		gcTables.put(task, referencedVars);
		return referencedVars;
	}

	/**
	 * Returns the text before the last slash, e.g. "G/H/A" gives "G/H"; a name with no slash
	 * throws.
	 */
	private String getGroupName(String taskName) throws Exception{
		int lastIndx=-1;
		lastIndx=taskName.lastIndexOf("/");
		if(lastIndx != -1){
			return taskName.substring(0, lastIndx);
		}
		throw new Exception("Activity is not associated with any group");
	}

	/**
	 * Only for the start task of a LoopGroup. Each referenced variable that is one of the activity
	 * report's process input variables is added to every task whose name starts with the group
	 * path. For start task "L/start", that path is "L".
	 */
	private void updateReferences(Workflow wf, Task task)
	{
		if (task.getActivity() instanceof LoopGroup && ((LoopGroup)task.getActivity()).startOfGroup)
		{
			int index = task.getName().lastIndexOf('/');
			String groupName = task.getName().substring(0,index);

			Set referencedVars = task.getReferencedVars();
			for(Iterator it = referencedVars.iterator(); it.hasNext();)
			{
				String var = (String)it.next();

				//if var is loop variable then its reference needs to updated for all other activities
				//in this loop.
				ActivityReport ar = wf.getProcessReport().getActivity(task.getName());
				if (ar.getProcessInputVariables().getVariable(var) != null)
				{
					Iterator it2 = wf.getTasks();
					while (it2.hasNext())
					{
						Task t = (Task)it2.next();
						if(t.getName().startsWith(groupName)) {

							Set vars = t.getReferencedVars();
							// A task with no set yet gets a new one, which is stored back on the
							// task.
							if(vars == null)
							{
								vars = new HashSet();
							}
							vars.add(var);
							t.setReferencedVars(vars);
						}
					}
				}
			}
		}
	}
}
