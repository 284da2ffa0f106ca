package com.tibco.pe.plugin;

import com.tibco.bw.store.RepoAgent;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.InputData;

import java.util.List;

/**
 * Base class of every activity and group. The engine wraps each in a task: it configures it,
 * calls init once, then eval for each job that reaches it.
 */
public abstract class Activity implements DataModel {
    /**
     * These fields stay null until setConfigParms or init assigns them.
     */
    protected XiNode configParms = null;
    protected ActivityContext context = null;
    protected EngineContext engine = null;
    protected RepoAgent repoAgent = null;
    protected ProcessDefinitionContext procDef = null;
    private String name;
    private String uri;

    /**
     * Initialize for runtime. The engine is taken from the context, so it is only non-null after
     * init has run.
     */
    public void init(ActivityContext context) throws ActivityException {
        this.context = context;
        engine = context.getEngineContext();
    }

    /**
     * Runs the activity for one job and returns its output document, or null.
     */
    public abstract XiNode eval(ProcessContext pc, XiNode inputData) throws ActivityException;

    /**
     * Form the engine uses with a bound input mapping: the activity gets the mapped document.
     */
    public XiNode eval(ProcessContext pc, InputData inputData) throws ActivityException {
        return eval(pc, inputData == null ? null : inputData.getXiNode());
    }

    /**
     * Called when the reply an activity waited for has come (null for a null reply). By default
     * the reply is what a separate thread's eval gave: its output node, or the exception it threw.
     */
    public XiNode postEval(ProcessContext pc, Object reply) throws ActivityException {
        if (reply instanceof ActivityException) {
            throw (ActivityException) reply;
        }
        if (reply instanceof RuntimeException) {
            throw (RuntimeException) reply;
        }
        return reply instanceof XiNode ? (XiNode) reply : null;
    }

    /**
     * Called when a wait timed out or the job is aborted. True if the activity supports the
     * cancel, which makes a timed-out wait fail; by default it does not.
     */
    public boolean cancelled(ProcessContext pc) throws ActivityException {
        return false;
    }

    /**
     * Called for each object saved with ActivityContext.saveForRestart when a job is restarted.
     */
    public void onRestart(ProcessContext pc, Object saved) {
    }

    public abstract void destroy() throws Exception;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }

    /**
     * Name of the process variable the activity takes as input instead of a mapping; null for
     * none.
     */
    public String getInputVariableName() {
        return null;
    }

    /**
     * Process variables the activity reads by itself, beyond its input mapping; null for none.
     */
    public List getReferencedVariables() {
        return null;
    }

    /**
     * True if the engine should add the elapsed time to the activity's output.
     */
    public boolean isElaspseTimeOn() {
        return false;
    }

    public void setConfigParms(XiNode configParms, RepoAgent repoAgent) throws ActivityException {
        this.configParms = configParms;
        this.repoAgent = repoAgent;
    }

    /**
     * procDef is stored before delegating, so a subclass overriding the two-argument form still
     * sees it.
     */
    public void setConfigParms(XiNode configParms, RepoAgent repoAgent, ProcessDefinitionContext procDef)
            throws ActivityException {
        this.procDef = procDef;
        setConfigParms(configParms, repoAgent);
    }

    public XiNode getConfigParms() {
        return configParms;
    }

    public SmElement getConfigClass() {
        return null;
    }

    public ConfigError[] getConfigErrors() {
        return null;
    }

    public String getClassName() {
        return getClass().getName();
    }

    public SmElement getInputClass() {
        return null;
    }

    public SmElement getOutputClass() {
        return null;
    }

    public SmElement[] getErrorClasses() {
        return null;
    }

    /**
     * The term forms follow the class forms, so a subclass overriding a class gets the matching
     * term.
     */
    public SmParticleTerm getInputTerm() {
        return getInputClass();
    }

    public SmParticleTerm getOutputTerm() {
        return getOutputClass();
    }

    public SmParticleTerm[] getErrorTerms() {
        return getErrorClasses();
    }

    public SmElement getReplyClass() {
        return null;
    }

    public String getReplyGroup() {
        return null;
    }

    public String getConfirmGroup() {
        return null;
    }

    public Object getPartnerInfo() {
        return null;
    }

    public boolean wantsAnnotatedInput() {
        return true;
    }

    public boolean wantsTypedInput() {
        return true;
    }

    public boolean wantsValidatedInput() {
        return true;
    }

    public boolean wantsOutputValidated() {
        return true;
    }
}
