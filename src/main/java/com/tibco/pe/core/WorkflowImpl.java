/*
 * Holds the built form of one process: its tasks keyed by name, the start transition, the end task
 * of each group, each group's catch and event transitions, schema types and runtime settings.
 * Setters and add methods fill it in, and the engine reads it back through getters. setStartTask
 * resolves its task by name, so tasks must be added before the start task is chosen.
 * getCatchTransition resolves an exception against a group's catches, falling back to a catch-all.
 * uninit destroys the pager and then uninitializes every task.
 */
package com.tibco.pe.core;

import com.tibco.pe.model.ProcessReport;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkflowImpl implements Workflow
{
    /**
     * Passed to the JobPager created in setMaxJobs and shown by toString.
     */
    String name;

    // This list of all the tasks that are part of this workflow
    HashMap tasks;

    // This is the launching point when the workflow is invoked at the top level.
    Transition startTransition = null;

    // key is the group id, value is the task
    Hashtable groupEnds = new Hashtable();

    // The process definitions (external)
    VariableDefinitionList processType = null;
    SmParticleTerm processInput = null;
    SmParticleTerm processOutput	= null;

    ProcessReport processReport = null;

  	// Pager
    JobPager pager = null;

    XiNode configParms = null;


    // Maintain a schema cache
    SmNamespaceProvider schemaCache = null;

    // namespace information
    NamespaceImporter namespaceMapper = null;
    
    //Process stats
    ProcessStats processStats = new ProcessStats();
    
    //flag for workflow instrumentation
    boolean instrumentationEnabled;
    //Keep the workflow loaded in the list
    boolean keepLoaded = false;
    
    boolean recordMode = false;
    /**
     * Only stored and returned here.
     */
    boolean transitionCycleAllowed = false;
    
    /**
     * Maps a process variable name to its initial XiNode content; getProcessVariableInitialValues
     * returns this same map, so callers share it.
     */
    HashMap processVariableInitialValues = new HashMap();
    
    boolean garbageCollectionEnabled;
    
    //flag for process score
    boolean score;

    //Mapping of group name (key) to catch transition for each exception
    Hashtable groupCatchTasks = new Hashtable();
    
    //Mapping of group name (key) to task(s) of event subprocess
    Hashtable groupEventTasks = new Hashtable();
    
    public  WorkflowImpl( String name )
    {
        // The task map exists before anything else can add to it; a same-named task added later
        // replaces the earlier one.
        tasks = new HashMap();
        setName( name );
    }


    public String getName( )
    {
        return name;
    }

    /**
     * Sets the name of the workflow.
     */
    public void setName( String name )
    {
        this.name = name;
    }

    //
    // Task related routines
    //

    /**
     * Adds a task to the workflow.
     */
    public void addTask( Task task )
    {
        // Keyed by task name, so a second task with the same name replaces the first, and isPartOf
        // no longer finds the replaced task.
        tasks.put( task.getName(), task );
    }

    /** Add a transition from one task to another
    */
    public  void addTransition( Task orig, Transition trans )
        throws Exception
    {
        // The transition is stored on its origin task only; the workflow keeps no list of
        // transitions, so WorkflowUtils finds them by scanning tasks.
        orig.addTransition( trans );
    }

    public Task getTask( String taskName )
    {
        // Null when no task of that name was added.
        return (Task)tasks.get(taskName);
    }

    public int getTaskSize( )
    {
      return tasks.size();
    }

    public Iterator getTasks( )
    {
        return tasks.values().iterator();
    }

    public boolean isPartOf( Task task )
    {
        // Searches all values by equals, so the cost grows with the task count.
        return tasks.containsValue( task );
    }


    //
    // Transition related routines
    //

    public Transition getStartTransition( )
    {
        return startTransition;
    }

    public  Task getStartTask( )
    {
        // Null until setStartTask has found a task.
        return null == startTransition ? null : startTransition.destination;
    }

    /** Designates the task to begin processing with.
    	@param taskName The name of the task that should start processing.
    */
    public void setStartTask( String taskName )
    {
        // The task must already be added with addTask; an unknown name clears any earlier start
        // transition instead of keeping it.
        Task task = getTask( taskName );

        if ( task != null )
        {
            // A new transition named "Start" is built on each call, replacing the previous one.
            startTransition = new Transition( "Start", task );
        }
        else
        {
            startTransition = null;
        }
    }

    
    public void setConfigParms( XiNode configParms )
    {
        this.configParms = configParms;
    }

    public void setMaxJobs(int maxJobs, boolean keepLoaded)
    {
    	// Zero or negative leaves the pager as it was, which may be null.
    	if(maxJobs <= 0)
    		return;
        // Only the first positive value creates a pager; a second call throws, though setPager can
        // still replace it.
        if ( pager == null )
        {
            pager = new JobPager(name, maxJobs, keepLoaded);
        }
        else
        {
            throw new IllegalArgumentException( "parameter already set, may not be changed" );
        }
    }

    /**
     * Stored and returned as is.
     */
    ProcessStarter starter = null;

    public void  setStarter( ProcessStarter starter )
    {
        this.starter = starter;
    }

    public ProcessStarter getStarter( )
    {
        return starter;
    }


    public void setProcessInput( SmParticleTerm inputType )
    {
        this.processInput = inputType;
    }


    public SmParticleTerm getProcessInput( )
    {
        return processInput;
    }
    
    public boolean  isRecordMode() {
    	return recordMode;
    }
    
    public void setRecordMode(boolean recordFlag) {
    	recordMode = recordFlag;
    }

    public void setProcessOutput( SmParticleTerm outputType )
    {
        this.processOutput = outputType;
    }


    public SmParticleTerm getProcessOutput( )
    {
        return processOutput;
    }


    public void setProcessType( VariableDefinitionList processType )
    {
        this.processType = processType;
    }


    public VariableDefinitionList getProcessType( )
    {
        return processType;
    }


    public void setProcessReport( ProcessReport processReport )
    {
        this.processReport = processReport;
    }


    public ProcessReport getProcessReport( )
    {
        return processReport;
    }


    public void addGroupEnd( String groupName, Task endTask )
    {
        // One end task per group; a later call for the same group replaces it.
        groupEnds.put( groupName, endTask );
    }


    public Task getGroupEnd( String groupName )
    {
        return (Task)groupEnds.get( groupName );
    }

    public NamespaceImporter getNamespaceMapper()
    { return namespaceMapper;
    }

    public void setNamespaceMapper( NamespaceImporter nsmapper )
    { namespaceMapper = nsmapper;
    }

    /**
     * Checks whether instrumentation is enabled for the workflow
     */
	public boolean isInstrumentationEnabled() {
		return instrumentationEnabled;
	}

	/**
	 * Toggle instrumentation
	 */
	public void setInstrumentationEnabled(boolean instrumentationEnabled) {
		this.instrumentationEnabled = instrumentationEnabled;
	}

	/**
	 * Gets the pager where the job details for this workflow are stored
	 */
	public JobPager getPager() {
		return pager;
	}

	/**
	 * Sets the pager that this workflow must use
	 */
	public void setPager(JobPager pager) {
		this.pager = pager;
	}

    /**
     * Gets the process stats
     */
	public ProcessStats getProcessStats() {
		return processStats;
	}

	public void setTransitionCycleAllowed(boolean transitionCycleAllowed) {
			this.transitionCycleAllowed = transitionCycleAllowed;	
	}
	public boolean isTransitionCycleAllowed() {
		return transitionCycleAllowed;	
}

	public HashMap getProcessVariableInitialValues() {
		return processVariableInitialValues;
	}
	public void addProcessVariableInitialValue(String processVariableName, XiNode content) {
		processVariableInitialValues.put(processVariableName, content);
	}

	@Override
	public void uninit() {
		// The pager is null when setMaxJobs never got a positive value and setPager was not
		// called.
		if(pager != null) pager.destroy(); 
		Iterator tasks = getTasks();
		while(tasks.hasNext()) {
			Task task = (Task)tasks.next();
			task.uninit();
		}
		
	}

	@Override
	public String toString() {
		return "Workflow { name=" + name + " }";
	}

	@Override
	public SmNamespaceProvider getNamespaceProvider() {
		return schemaCache;
	}

	@Override
	public void setNamespaceProvider(SmNamespaceProvider schemaCache) {
		this.schemaCache = schemaCache;
	}

	@Override
	public boolean isGarbageCollectionEnabled() {
		return garbageCollectionEnabled;
	}

	@Override
	public void setGarbageCollectionEnabled(boolean enabled) {
		garbageCollectionEnabled = enabled;
	}

	@Override
	public boolean isScore() {
		return score;
	}

	@Override
	public void setScore(boolean score) {
		this.score = score;
	}

	@Override
	public void addCatchTransition(String groupName, ExpandedName exceptionName,
                                   Task catchTask) {
        // groupCatchTasks maps each group name to a HashMap from exception name to catch
        // Transition, made on the first catch for that group; a null exception name is allowed and
        // acts as the catch-all that getCatchTransition falls back to.
        Map groupMap = (Map)groupCatchTasks.get(groupName);
        if (groupMap == null) {
            groupMap = new HashMap();
            groupCatchTasks.put(groupName, groupMap);
        }
        // Two catches for the same exception in one group are rejected with a message naming the
        // new catch task and the existing destination.
        if (groupMap.containsKey(exceptionName))
        {
            String x = ((Transition) groupMap.get(exceptionName))
                    .getDestination().getName();
            throw new IllegalStateException(TraceMessageBW.build(
                    "BWENGINE-100096", catchTask.getName(), x).getMsgText());
        }
		groupMap.put(exceptionName, new Transition("<catch>", catchTask));
	}

	@Override
	public Transition getCatchTransition(String groupName, XiNode exceptionData) {
		// Example: exception data whose first child is the TaskImpl.activityErrors element,
		// holding an element X, is looked up under X, not under the wrapper.
		Transition	catchTran = null;
		ExpandedName		exceptionName = null;
		Map groupMap = (Map)groupCatchTasks.get(groupName);
	
		if (groupMap != null) {		
			// With no data or no child, exceptionName stays null and the lookup below uses the
			// null key, which is the catch-all.
			if (exceptionData != null && XiChild.getFirstChild(exceptionData) != null) {
				exceptionName = XiChild.getFirstChild(exceptionData).getName();
				if(exceptionName!=null &&  TaskImpl.activityErrors.equals(exceptionName))
					exceptionName = XiChild.getFirstChild(exceptionData).getFirstChild().getName();
			}
			// An unknown group skips the lookup and returns null.
			catchTran = (Transition)groupMap.get(exceptionName);
		}
		
		// If no catch for this exception, look for a catch-all transition.
		if (catchTran == null && exceptionName != null) {
			// groupMap is non-null here because exceptionName is only set inside the branch that
			// checked it.
			catchTran = (Transition)groupMap.get(null);
		}
		
		// Null when the group has no catch for the exception and no catch-all.
		return catchTran;
	}

	@Override
	public void addEventTransition(String groupName, Task eventTask) {
		// Event transitions keep insertion order per group, and the same task may be added more
		// than once.
		List groupList = (List) groupEventTasks.get(groupName);
		if (groupList == null) {
			groupList = new ArrayList();
			groupEventTasks.put(groupName, groupList);
		}
		groupList.add(new Transition("<event>", eventTask));
	}

	@Override
	public Transition[] getEventTransitions(String groupName) {
		List groupList = (List)groupEventTasks.get(groupName);
		// An unknown group or empty list gives null, not an empty array.
		if ( groupList !=null && groupList.size() > 0) {
			return (Transition[])groupList.toArray(new Transition[0]);
		}
		return null;
	}

	
	

	
}
