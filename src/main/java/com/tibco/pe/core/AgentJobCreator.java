/*
 * Hosts a service agent that starts process jobs in response to outside events. The agent is
 * passed in directly, or init builds it reflectively from a class name in the properties and
 * initializes it with this creator as its context. setState activates or deactivates the agent
 * when the creator's state changes. startProcess and continueProcess create a Job, add it to the
 * pool and, unless it is queued, step it at once. The result of that step decides whether the job
 * is removed, woken later by a reminder, or handed back to the agent's event context, whose
 * timeout can arm a reminder that makes itsTime remove the job.
 */
package com.tibco.pe.core;

import com.tibco.bw.store.RepoAgent;
import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.AgentContext;
import com.tibco.pe.plugin.AgentEventContext;
import com.tibco.pe.plugin.EngineContext;
import com.tibco.pe.plugin.EventTimeoutHandler;
import com.tibco.pe.plugin.GlobalVariablesUtils;
import com.tibco.pe.plugin.ProcessResource;
import com.tibco.pe.plugin.ServiceAgent;
import com.tibco.pe.plugin.ServiceAgentReferencingVariables;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.plugin.transaction.BWTransaction;
import com.tibco.pe.util.EngineProperties;
import com.tibco.pe.util.Reminder;
import com.tibco.pe.util.ReminderObserver;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;

import java.util.ArrayList;
import java.util.List;

public class AgentJobCreator extends JobCreator implements AgentContext,ReminderObserver {
    /**
     * Names of the elements in the properties that give the agent's class and its configuration.
     */
    public final ExpandedName CLASS_NAME = ExpandedName.makeName("class");
    public final ExpandedName CONFIG = ExpandedName.makeName("config");

    XiNode properties;
    ServiceAgent agent;
    String uri;

    public AgentJobCreator(JobPool pool, String name, XiNode p) {
        properties = p;
        this.pool = pool;
        this.name = name;
    }

    /**
     * For an agent that already exists: the base creator is set up without properties and the
     * agent gets a null config.
     */
    public AgentJobCreator(JobPool pool, String name, ServiceAgent agent) throws ActivityException {
        this.agent = agent;
        this.pool = pool;
        this.name = name;
        super.init(pool, name, null);
        agent.init(null, this);
    }

    @Override
    public String getUri() {
        // The URI is resolved on first use and cached.
        if (uri == null) {
            initUri();
        }
        return uri;
    }

    public EventTimeoutHandler getEventTimeoutHandler(String originatingProcess, String originatingActivity) {
        return pool.getEventTimeoutHandler(originatingProcess, originatingActivity);
    }

    public void init() throws Exception {
        // Requires the properties given to the first constructor; the second constructor leaves
        // them null.
        super.init(pool, name, properties);
        if (Engine.isStartupTracing()) {
            tracer = WorkflowUtils.getStartupTracer();
        }
        ObjectProvider op = this.getRepoAgent().getObjectProvider();
        // Global variables are resolved before anything is read, so the class name and config can
        // use them.
        properties = GlobalVariablesUtils.resolveGlobalVariables(properties, op, op.getProjectId(this.getRepoAgent().getVFileFactory()));

        // The class name is looked for first on the first child of the properties and then inside
        // the config element.
        String className = XiChild.getString(XiChild.getFirstChild(properties), CLASS_NAME);
        if (className != null) {
            traceSource = "from " + className + " for " + name + ": ";
            // The class needs a public no-argument constructor; lookup and instantiation errors
            // propagate out of init.
            agent = (ServiceAgent) Class.forName(className).newInstance();
            XiNode config = XiChild.getChild(properties, CONFIG);
            agent.init(config, this);
        } else {
            XiNode config = XiChild.getChild(properties, CONFIG);
            if (config != null) {
                className = XiChild.getString(config, CLASS_NAME);
                if (className != null) {
                    traceSource = "from " + className + " for " + name + ": ";
                    agent = (ServiceAgent) Class.forName(className).newInstance();
                    agent.init(config, this);
                }
            }
        }

        // If neither place named a class there is no agent, and init fails with an engine support
        // error.
        if (className == null) {
            throw new EngineSupportException("BWENGINE-100010");
        }
        // read engine validation properties for process instance general validation
        if (Engine.props != null) {
            // System properties are merged into the engine properties before the Validate branch
            // is read, so either source can set validation.
            Engine.props.mergeProperties(System.getProperties());
            JobPool.validationProps = Engine.props.getBranch("Validate");
        }
        setWantsOutputValidated(JobPool.validationOverride(this, true));
    }

    protected List getReferencedVariables(String processName, String activityName) {
        // Agents that do not implement the interface report null, meaning no referenced variables.
        if (agent instanceof ServiceAgentReferencingVariables) {
            return ((ServiceAgentReferencingVariables)agent).getReferencedVariables(processName, activityName);
        } else {
            return null;
        }
    }

    protected void destroy() {
        super.destroy();
        if (agent != null) {
            agent.destroy();
            // Clearing the field makes a second destroy skip the agent.
            agent = null;
        }
    }

    public void setState(int s, ArrayList exceptions) {
        // The old state is kept before the base class changes it, so the transition can be
        // detected.
        int oldState = state;
        super.setState(s, exceptions);
        // Only a change from inactive to active activates the agent, and only active to inactive
        // deactivates it; other changes leave it alone.
        if (!isActive(oldState) && isActive(s)) {
            try {
                agent.activate();
            } catch (Exception e) {
                 ActivityException ex = new ActivityException(
                         TraceMessageBW.build("BWENGINE-100050", this.name), null, e);
                pool.logException(ex);
                if (exceptions != null) {
                    exceptions.add(ex);
                }
                // If activation fails, the creator is forced back to INACTIVE, the error is logged
                // and added to exceptions when a list is given, and a half-activated agent is
                // deactivated.
                super.setState (INACTIVE, exceptions);
                if (agent.isActive()) {
                    try {
                        agent.deactivate();
                    } catch (Exception e2) {
                        pool.logException(TraceMessageBW.build("BWENGINE-100028", this.name), e2);
                    }
                }
            }
        } else if (isActive(oldState) && !isActive(s)) {
            try {
                agent.deactivate();
            } catch (Exception e) {
                pool.logException(TraceMessageBW.build("BWENGINE-100028", this.name), e);
            }
        }
    }

    public void trace(TraceMessageBW traceMsg) {
        // Trace messages are tagged with the agent's class rather than this creator's.
        traceMsg.setClassName(agent.getClass().getName());
        super.trace(traceMsg);
    }

    // called by Agent to start a process
    public long startProcess(XiNode data, AgentEventContext context, Workflow workflow, JobListener jobListener, boolean queued, BWTransaction tr)
            throws Exception {
        if (workflow == null) {
            throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100018", workflow));
        }

        Job job = createJob(workflow, data, context, false);

        // A transaction is attached to the job; an AMX transaction also raises the job's
        // transaction mode count, is retyped as custom and is held as a job resource under slot 5.
        if (tr != null) {
            job.setStartTransaction(tr, getName());
            if (tr.getTransactionType() == BWTransaction.AMXType) {
                job.inTransactionMode++;
                tr.setTransactionType(BWTransaction.CustomType);
                job.addToHeldResource(5, (ProcessResource) tr);
            }
        }
        startStepping(job, jobListener, queued, context);
        return job.getId();
    }


    public long startProcess(XiNode data, AgentEventContext context, Workflow workflow, JobListener jobListener, boolean queued)
            throws Exception {
        // Same as the main overload but without a transaction.
        return startProcess(data, context, workflow, jobListener, queued, null);
    }

    private void startStepping(Job job, JobListener jobListener, boolean queued, AgentEventContext context) {
        job.addJobListener(jobListener);
        // adjust number of running jobs for this job creator
        int jobCount = incrementJobCnt();
        // A queued job is left for the pool to run later, and this returns without stepping it.
        if (queued) {
            pool.addJob(job, this.name, true);
                if (isTracing()) {
                    trace("added job " + job.getName() + " to job pool: jobCnt = " + jobCount);
                }
            return;
        }
        pool.addJob(job, this.name, false);
            if (isTracing()) {
                trace("added job " + job.getName() + " to job pool: jobCnt = " + jobCount);
            }
        // Steps the job on the caller's thread: a negative result means the job ended, a positive
        // one is a wake-up time, and zero means it is blocked waiting.
        long result = job.stepUntilBlocked();
        if (result < 0) {
            if (job.errorExit) {
                // A finished job is removed from the pool without the immediate flag, whether or
                // not it ended with an error.
                pool.removeJob(job, false/*immediate*/, false /*vetoable*/);
            } else {
                pool.removeJob(job, false/*immediate*/, false/*vetoable*/);
            }
            return;
        }
        // A timed wait returns its wake-up time; the dispatcher runs the job again then.
        if (result > 0) {
            job.reminder = new Reminder(result, 0, 1, pool.dispatcher, pool.dispatcher.napQ, job);
            job.nextTime = result;
            return;
        }

        // The agent's event context returns a timeout: positive arms a reminder on the engine
        // reminder queue, with this creator as observer so itsTime removes the job when it fires;
        // zero removes the job at once; negative leaves it in the pool.
        long timeout = context.blocked(new JobData(null, job), job.isActive());
        if (timeout > 0) {
            job.reminder = new Reminder(timeout, 0, 1,
                    this, Engine.getEngineContext().getReminderQueue(), job);
        } else if (timeout == 0) {
            pool.removeJob(job, true /*immediate*/, false/*vetoable*/);
        }
    }

    // called by agent to continue a process from previously saved data
    public void continueProcess(JobData jobData, AgentEventContext context, Workflow workflow, JobListener jobListener, boolean queued)
            throws Exception {
        if (workflow == null) {
            // Without a workflow argument, the process named in the saved job data is loaded.
            workflow = getWorkflow(jobData.wf);
        }
        if (workflow == null) {
             throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100015", jobData.wf));
        }
        Job job = createJob(jobData, workflow, context, false);
        startStepping(job, jobListener, queued, context);
    }

    public EngineContext getEngineContext() {
        return Engine.engineContext;
    }

    public Workflow getWorkflow(String processName) throws Exception {
        Workflow wf = pool.loadWorkflow(processName);
        // Job limits are applied only while the loaded workflow has no pager.
        if (wf.getPager() == null) {
            overRideProcessProperty(wf);
        }
        return wf;
    }

    public void loadProcess(String processName) throws Exception {
        pool.loadProcess(processName);
    }

    public RepoAgent getRepoAgent() {
        return pool.getWorkflowLoader().repoAgent;
    }

    public int getMaxJobs() {
        // Tries the exact name key first, then a slash-prefixed one; for a name "proc/Start" these
        // are "MaxJobs.proc/Start" and "MaxJobs./proc/Start", and a missing value gives 0.
        String processProperty = "MaxJobs." + getName();
        int maxJobs;
        if (Engine.props.containsKey(processProperty)) {
            maxJobs = Engine.props.getInt(processProperty, 0);
        } else {
            processProperty = "MaxJobs./" + getName();
            maxJobs = Engine.props.getInt(processProperty, 0);
        }
        return maxJobs;
    }

    public void addJobPoolListener(JobPoolListener listener) {
        pool.addJobPoolListener(listener);
    }

    public void removeJobPoolListener(JobPoolListener listener) {
        pool.removeJobPoolListener(listener);
    }

    public int getCurrentProcessCount() {
        return super.getJobsRunning();
    }

    public int getFlowLimit() {
        return super.getFlowLimit();
    }

    public void itsTime(Reminder reminder, long now) {
        Job job = (Job)reminder.getClosure();
        // The reminder is cleared before the job is removed immediately, since it has already
        // fired.
        job.reminder = null;
        pool.removeJob(job, true/*immediate*/, false/*vetoable*/);
    }

    private void overRideProcessProperty(Workflow wf) throws Exception {
        int maxJobs = getMaxJobs();
        boolean keepLoaded = getActivationLimit();
        EngineProperties ep = Engine.props.getBranch("JobLimits");
        // JobLimits settings, when present, override the MaxJobs and ActivationLimit values read
        // above.
        if (!ep.isEmpty() || !ep.getDefaults().isEmpty()) {
            String globalJobLimits = Engine.props.getString("JobLimits.*", "none");
            String jobLimits;
            String processProperty = "JobLimits." + getName();
            // if there is a property for this exact process,
            // get the value (or default to global property);
            // otherwise try using name with a leading slash
            if (Engine.props.containsKey(processProperty)) {
                jobLimits = Engine.props.getString(processProperty, globalJobLimits);
            } else {
                processProperty = "JobLimits./" + getName();
                jobLimits = Engine.props.getString(processProperty, globalJobLimits);
            }
            // For example "activation" keeps the workflow loaded, "memory" does not, and "none"
            // also sets maxJobs to 0; any other value makes loading fail.
            if ("activation".equals(jobLimits)) {
                keepLoaded = true;
            } else if ("memory".equals(jobLimits)) {
                keepLoaded = false;
            } else if ("none".equals(jobLimits)) {
                maxJobs = 0;
                keepLoaded = false;
            } else {
                throw new Exception("invalid property value for JobLimits: "+jobLimits);
            }
        }

        wf.setMaxJobs(maxJobs, keepLoaded);
    }

    public boolean getActivationLimit() {
        String processProperty = "ActivationLimit." + getName();
        // A process without its own ActivationLimit key falls back to "ActivationLimit.*", which
        // defaults to false.
        boolean globalKeepLoaded = Engine.props.getBoolean("ActivationLimit.*", false);
        boolean keepLoaded;
        if (Engine.props.containsKey(processProperty)) {
            keepLoaded = Engine.props.getBoolean(processProperty, globalKeepLoaded);
        } else {
            processProperty = "ActivationLimit./" + getName();
            keepLoaded = Engine.props.getBoolean(processProperty, globalKeepLoaded);
        }
        return keepLoaded;
    }

    private void initUri() {
        RepoAgent repoAgent = getRepoAgent();
        String projectRelativeUri = this.getName();
        // The creator's name is used as a project-relative URI and turned into an absolute one by
        // the repository agent.
        this.uri = repoAgent.getAbsoluteURIFromProjectRelativeURI(projectRelativeUri);
    }

}
