package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.model.ActivityDefinition;
import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.share.util.Trace;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.xdata.bind.OutputBindingRunner;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * One step of a workflow: an activity, or one end of a group, with its outgoing transitions.
 * TaskImpl is the implementation.
 */
public interface Task {
    /**
     * Results of TaskImpl.eval. Each is its own String instance, so callers compare them with ==.
     */
    public static final String CONTINUE = new String("CONTINUE");
    public static final String ERROR = new String("ERROR");
    public static final String DEAD = new String("DEAD");
    public static final String STAY_HERE = new String("STAY_HERE");
    public static final String DEBUG = new String("DEBUG");
    public static final String BYPASS = new String("BYPASS");

    /**
     * Stands for a reply of null, so a track can tell "replied with null" from "no reply yet".
     */
    public static final Object NULL_REPLY = new Object();

    public void init(String name, XiNode config, Workflow wf, RepoAgent repoAgent) throws Exception;

    public void uninit();

    public boolean cancelled(ProcessContext pc, XiNode inputData);

    public String getName();

    public Workflow getWorkflow();

    public void setActivity(ActivityDefinition activityDef);

    public Activity getActivity();

    public ActivityDefinition getActivityDefinition();

    public String getActivityClass();

    public void setGroup(Task groupPartner, boolean groupStart);

    public Transition groupExit(ProcessContext pc, boolean abort);

    public void addTransition(Transition trans);

    public int getTransitionCount();

    public Transition getTransition(int index);

    public Transition getErrorTransition();

    public OutputBindingRunner getOutputBinds();

    public void addPredecessors(Collection c);

    public Iterator getPredecessors();

    public Set getReferencedVars();

    public void setReferencedVars(Set referencedVars);

    public void setTracer(Trace tracer);

    public boolean isTracing();

    public String getTransactionScope();

    public void setTransactionScope(String transactionScope);

    public boolean isUsingSeparateThread();
}
