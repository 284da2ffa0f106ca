package com.tibco.pe.core;

import COM.TIBCO.hawk.ami.AmiMethod;

import com.tibco.pe.model.ProcessReport;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.xml.datamodel.XiNode;

import java.util.List;

/**
 * Advice hooks come in init, execute and destroy groups for before, after and around advice on
 * each Task. The execute methods and resumeFromHibernateFor return an XiNode. hibernate,
 * getMonitoringOperations, isDebugTracing and isAroundAdviceAvailable declare no
 * ActivityException.
 */
public interface Bw5AspectServiceAgent {
    /**
     * These constants are compile-time String constants, so classes that use them inline the
     * values. Changing one requires recompiling those classes.
     */
    public static final String POA_SERVICE_AGENT_KEY = "bw5.poa.serviceAgent";

    /**
     * Key used to verify whether the BWAA implementation is compliant.
     */
    public static final String BWAA_VERSION_CHECK_KEY = "BWAA12COMPLIANT";

    /**
     * PC type as retrieved from registry.
     */
    public final static String BW_CHECKIN_PREFIX = "BWJavaProcessContext";

    /**
     * PC type as retrieved from registry, for AOP.
     */
    public final static String BWAA_CHECKIN_PREFIX = "BWAABw5AspectProcessContext";

    /**
     * Loads the given process so that its process context can be augmented.
     */
    public void loadProcess(ProcessReport procReport) throws ActivityException;

    /**
     * Initialize advice execution for a given activity
     */
    public void initAdvicesBeforeActivity(Task atask) throws ActivityException;

    /**
     * Initialize advice execution for a given activity
     */
    public void initAdvicesAfterActivity(Task atask) throws ActivityException;

    /**
     * Executes before activity advices
     */
    public XiNode executeAdvicesBeforeActivity(Task atask, Object input, ProcessContext pc) throws ActivityException;

    /**
     * Executes after returning activity advices
     */
    public XiNode executeAfterReturningAdvicesforActivity(Task atask, Object input, ProcessContext pc) throws ActivityException;

    /**
     * Executes after throwing activity advices
     */
    public XiNode executeAfterThrowingAdvicesforActivity(Task atask, Object input, ProcessContext pc) throws ActivityException;

    /**
     * Executes after activity advices
     */
    public XiNode executeAfterAdvicesforActivity(Task atask, Object input, ProcessContext pc) throws ActivityException;

    /**
     * Executes around activity advices
     */
    public XiNode executeAdvicesAroundActivity(Task atask, Object input, ProcessContext pc) throws ActivityException;

    /**
     * Cleanup advice execution for a given activity
     */
    public void destroyAdvicesBeforeActivity(Task atask) throws ActivityException;

    /**
     * Cleanup around advice execution for a given activity
     */
    public void destroyAdvicesAroundActivity(Task atask) throws ActivityException;

    /**
     * Cleanup advice execution for a given activity
     */
    public void destroyAdvicesAfterActivity(Task atask) throws ActivityException;

    /**
     * Code to resume from a hibernated process
     */
    public XiNode resumeFromHibernateFor(String processDefID, String activityID, Object input, ProcessContext pc, byte flags, String destinationParam) throws ActivityException;

    /**
     * Check whether there is pending work for the given activity and process context
     */
    public boolean hasPending(Task atask, ProcessContext pc) throws ActivityException;

    /**
     * Method called when a process instance was cancelled, and needs to roll back and cleanup.
     */
    public void cancelled(Task atask, ProcessContext pc) throws ActivityException;

    /**
     * Hibernate the given process context
     */
    public void hibernate(ProcessContext pc, EngineHibernateContext tHibernateContext);

    /**
     * Return the list of operations necessary for monitoring using a custom agent
     */
    public List<AmiMethod> getMonitoringOperations();

    /**
     * Return whether the engine is in debug tracing mode.
     */
    public boolean isDebugTracing();

    /**
     * Initialize around advice execution for a given activity
     */
    public void initAdvicesAroundActivity(Task atask) throws ActivityException;

    /**
     * Check if around advices are available for a given activity
     */
    public boolean isAroundAdviceAvailable(Task atask);
}
