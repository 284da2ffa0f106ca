/*
 * Describes a process definition: a named graph of Task nodes linked by Transition edges. It also
 * holds the process's input, output and variable types, its starter, pager and statistics, and
 * per-process settings. Tasks are added through addTask and found by name through getTask, while
 * edges are added per source task through addTransition. Error handling and event starts each have
 * their own add and lookup pair. Transition's conditional constructor calls getProcessReport on
 * its destination's workflow, so the process report must be set before conditional transitions to
 * its tasks are built.
 */
package com.tibco.pe.core;

import com.tibco.pe.model.ProcessReport;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;

import java.util.HashMap;
import java.util.Iterator;

public interface Workflow {
    public void setName( String name);
    public String getName();
    public void addTask( Task task);
    /**
     * Declared to throw any Exception, so callers must handle a failure while adding an edge.
     */
    public void addTransition( Task source, Transition transition) throws Exception;
    public Task getTask( String name);
    public int getTaskSize();
    public Iterator getTasks();
    public boolean isPartOf( Task task);
    public Transition getStartTransition();
    public Task getStartTask();
    /**
     * Takes a task name, unlike getStartTask, which returns the Task itself.
     */
    public void setStartTask( String startTaskName);
    public void setConfigParms( XiNode configParms);
    public void setMaxJobs( int n, boolean throttle);
    public void setStarter( ProcessStarter starter);
    public ProcessStarter getStarter();
    public void setProcessInput( SmParticleTerm elementOrType);
    public SmParticleTerm getProcessInput();
    public boolean isRecordMode();
    public void setRecordMode( boolean isRecordMode);
    public void setProcessOutput( SmParticleTerm elementOrType);
    public SmParticleTerm getProcessOutput();
    public void setProcessType( VariableDefinitionList processType);
    public VariableDefinitionList getProcessType();
    public void setProcessReport( ProcessReport processReport);
    public ProcessReport getProcessReport();
    public void addGroupEnd( String taskName, Task end);
    public Task getGroupEnd( String name);
    public NamespaceImporter getNamespaceMapper();
    public void setNamespaceMapper( NamespaceImporter mapper);
    public void uninit();
    public SmNamespaceProvider getNamespaceProvider();
    public void setNamespaceProvider( SmNamespaceProvider provider);
    public boolean isInstrumentationEnabled();
    public void setInstrumentationEnabled( boolean instrumentationEnabled);
    public JobPager getPager();
    public void setPager( JobPager pager);
    public ProcessStats getProcessStats();
    public void setTransitionCycleAllowed( boolean ok);
    public boolean isTransitionCycleAllowed();
    public HashMap getProcessVariableInitialValues();
    public void addProcessVariableInitialValue( String name, XiNode initialValue);
    public boolean isGarbageCollectionEnabled();
    public void setGarbageCollectionEnabled( boolean garbageCollectionEnabled);
    public boolean isScore();
    public void setScore( boolean score);
    public void addCatchTransition( String taskName, ExpandedName xen, Task dest);
    /**
     * Chosen from the task name and the fault node, while addCatchTransition registers
     * destinations under an ExpandedName.
     */
    public Transition getCatchTransition( String taskName, XiNode fault);
    public void addEventTransition( String eventSourceName, Task startJobTask);
    /**
     * The array result allows several transitions for one event source name, each added through
     * addEventTransition.
     */
    public Transition[] getEventTransitions( String eventSourceName);
}
