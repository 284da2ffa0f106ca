/*
 * Exposes one JobPool to embedding code. The constructor stores the repository loader and flags,
 * writes the models into shared engine state, then calls init, so the pool exists before any other
 * call. Jobs are built from an XML string or a parsed node against a named process definition and
 * are added to the pool inactive. Later calls reach a job by its id through the pool, to resume
 * it, attach listeners, or read and write its attributes. Static helpers build trace objects from
 * property sets, and errors from workflow loading and from the last start are kept for reporting.
 */
package com.tibco.pe.core;

import com.tibco.pe.PEMain;
import com.tibco.pe.PEVersion;
import com.tibco.pe.model.ActivityDefinition;
import com.tibco.pe.model.ActivityReport;
import com.tibco.pe.model.ProcessReport;
import com.tibco.pe.model.ProcessStarterReport;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ServiceAgent;
import com.tibco.pe.plugin.StarterEventContext;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.remoteDebug.RMIDebugControllerImpl;
import com.tibco.pe.util.EngineProperties;
import com.tibco.share.util.Trace;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.bind.XPathRunner;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.FunctionResolver;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;
import com.tibco.xml.xdata.xpath.VariableList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JobPoolCreator {

    /**
     * errTracer and infoTracer are copied from PEMain in init and handed to the pool that init
     * creates.
     */
    public Trace errTracer;
    public Trace infoTracer;
    public Trace tracer;

    protected String name;
    JobPool pool;
    RepoLoader repoLoader;
    boolean activeOnStart;
    ClassLoader classLoader;
    boolean quietMode;
    /**
     * Static, so every creator in the process shares it. It is null until start runs, and each
     * start replaces it with a new list that getProcessStartupExceptions reads.
     */
    static ArrayList resumeErrors;

    // ****************************************
    // Constructor methods
    // ****************************************
    public JobPoolCreator(RepoLoader repoLoader, boolean activeOnStart, Vector models, ClassLoader classLoader, Trace startupTracer) throws Exception {
        this.repoLoader = repoLoader;
        this.activeOnStart = activeOnStart;
        // Engine.props must already be loaded before construction, since the quiet flag and the
        // name are read from it here.
        this.quietMode = Engine.props.getBoolean("Quiet", false);
        // A null models vector leaves the engine-wide model list unchanged.
        if (null != models)
            setModels(models);
        this.name=Engine.props.getString("name");
        this.classLoader = classLoader;
        // init runs last, so the pool it builds receives the loader, class loader and start flag
        // stored above.
        init(startupTracer);
    }

    protected void init(Trace startupTracer) throws Exception {
        errTracer = PEMain.errTracer;
        infoTracer = PEMain.infoTracer;

        // init never replaces a pool that is already set.
        if (null == pool) {
        	pool = new JobPool(false, repoLoader, errTracer, startupTracer, Engine.DEBUG_TRACER, infoTracer, activeOnStart, classLoader);
        }
    }

    /**
     * After destroy the creator holds no pool. shutdown then does nothing, but the job and event
     * methods need a pool and must not be called.
     */
    public void destroy() {
        if (null != pool) {
            pool.destroy();
            pool = null;
        }
    }

    public void shutdown() {
       // Ends the application through the pool with the arguments true and 0. Unlike destroy, this
       // keeps the pool reference.
       if (pool != null)
            pool.endApp(true, 0);
    }

    /**
     * The on/off, terminal, logging and publishing flags come from props. Log size, log count,
     * append mode and log directory come from the engine-wide properties.
     */
    public static Trace createTrace(
                                String traceName,
                                EngineProperties props,
                                String name
                                ) throws Exception {
        boolean state = props.getBoolean("*", false);
        boolean termOn = props.getBoolean("Term", false);
        boolean logging = props.getBoolean("Log", false);
        boolean publishing = props.getBoolean("Publish", false);
        // Publishing falls back to the trace name as its subject and to the engine's default bus
        // settings for service, network and daemon.
        String pubSubject = props.getString("Publish.Subject", traceName);
        String pubService = props.getString("Publish.Service", com.tibco.pe.core.Engine.props.getString("Bus.Default.Service"));
        String pubNetwork = props.getString("Publish.Network", com.tibco.pe.core.Engine.props.getString("Bus.Default.Network"));
        String pubDaemon = props.getString("Publish.Daemon", com.tibco.pe.core.Engine.props.getString("Bus.Default.Daemon"));
        int logMaxSize = com.tibco.pe.core.Engine.props.getInt("Engine.Log.MaxSize", 1000000);
        int logMaxNum = com.tibco.pe.core.Engine.props.getInt("Engine.Log.MaxNum", 10);
        boolean logAppend = com.tibco.pe.core.Engine.props.getBoolean("Engine.Log.Append", true);
        String defaultDir = com.tibco.pe.core.Engine.props.getString("Engine.Dir");
        String logDir = com.tibco.pe.core.Engine.props.getString("Engine.Log.Dir");
        String logFile = name + ".log";
        // Without Engine.Log.Dir, the log directory is Engine.Dir plus logs, or logs alone. For
        // example, Engine.Dir /opt/eng and the name engine1 give /opt/eng/logs/engine1.log.
        if (logDir == null) {
            if (defaultDir == null) logDir = LOG;
            else logDir = defaultDir + File.separatorChar + LOG;
        }
        boolean quietMode = com.tibco.pe.core.Engine.props.getBoolean("Quiet", false);
        // The log path joins directory and file name with the platform separator. The trace
        // category is the name with a fixed prefix.
        Trace tracer = new Trace(traceName, state, "BW." + name, quietMode, termOn, logDir + File.separatorChar + logFile, logging, logMaxSize, logMaxNum, logAppend, publishing, pubSubject, pubService, pubNetwork, pubDaemon);
        return tracer;
    }

    private static final String QUIET = "Quiet";

    private static final String LOG = "logs";

    public static Trace createAppTrace(
                                String traceName,
                                EngineProperties props,
                                String name
                                ) throws Exception {
        return createAppTrace(traceName, props, name, null);
    }

    /**
     * Unlike createTrace, log size, count, append mode, directory and file name are read from
     * props first, and the class loader is passed on to Trace. The four-argument overload passes a
     * null loader.
     */
    public static Trace createAppTrace(
                                String traceName,
                                EngineProperties props,
                                String name,
                                ClassLoader cl
                                ) throws Exception {
        boolean state = props.getBoolean("*", false);
        boolean termOn = props.getBoolean("Term", false);
        boolean logging = props.getBoolean("Log", false);
        boolean publishing = props.getBoolean("Publish", false);
        String pubSubject = props.getString("Publish.Subject", traceName);
        String pubService = props.getString("Publish.Service", com.tibco.pe.core.Engine.props.getString("Bus.Default.Service"));
        String pubNetwork = props.getString("Publish.Network", com.tibco.pe.core.Engine.props.getString("Bus.Default.Network"));
        String pubDaemon = props.getString("Publish.Daemon", com.tibco.pe.core.Engine.props.getString("Bus.Default.Daemon"));
        String logDir = props.getString("Log.Dir");
        String engineLogDir = com.tibco.pe.core.Engine.props.getString("Engine.Log.Dir");
        String logFile = props.getString("Log.File", name);
        int logMaxSize = props.getInt("Log.MaxSize", 1000000);
        int logMaxNum = props.getInt("Log.MaxNum", 10);
        boolean logAppend = props.getBoolean("Log.Append", true);
        String defaultDir = com.tibco.pe.core.Engine.props.getString("Engine.Dir");
        // The directory is chosen in this order: props Log.Dir, then engine Engine.Log.Dir, then
        // Engine.Dir plus logs, then logs alone.
        if (logDir == null) {
            if (engineLogDir != null) {
                logDir = engineLogDir;
            }
            else if (defaultDir == null) {
                logDir = LOG;
            }
            else {
                logDir = defaultDir + File.separatorChar + LOG;
            }
        }
        // A null file name falls back to name. Otherwise .log is appended, so Log.File set to app
        // gives app.log.
        if (logFile == null) {
            logFile = name + ".log";
        }
        else {
            logFile = logFile + ".log";
        }
        // Quiet mode always comes from the engine-wide properties, never from props.
        boolean quietMode = com.tibco.pe.core.Engine.props.getBoolean(QUIET, false);
        Trace tracer = new Trace(traceName, state, "BW." + name, quietMode, termOn, logDir + File.separatorChar + logFile, logging, logMaxSize, logMaxNum, logAppend, publishing, pubSubject, pubService, pubNetwork, pubDaemon, cl);
        return tracer;
    }

    protected String getVersion() throws Exception {
        return PEVersion.getVersion();
    }

    /**
     * Writes a static engine field, so the models apply to every creator in the process.
     */
    public void setModels(Vector models) {
        com.tibco.pe.core.Engine.models = models;
    }

    // ****************************************
    // Runtime management methods
    // ****************************************
    public void updateConfig() throws Exception {
        // Passes the current engine properties to the configurator, tagged with the pool's config
        // version plus one; version 3 becomes 4.
        JobPoolConfigurator.configChange(pool, new com.tibco.pe.core.ConfigChangeData(com.tibco.pe.core.Engine.props, pool.configVersion + 1));
    }

    // ****************************************
    // Event methods
    // ****************************************
    public void addJobPoolListener(JobPoolListener jpl) {
        pool.addJobPoolListener(jpl);
    }

    public void removeJobPoolListener(JobPoolListener jpl) {
        pool.removeJobPoolListener(jpl);
    }

    // ****************************************
    // START AND SHUTDOWN
    // ****************************************
    /**
     * resume the pool, collecting any errors raised while resuming
     */
    public void start() {
    	// A new list is made on each start, so errors from an earlier start are dropped. The list
    	// is passed to the pool to collect resume errors.
    	resumeErrors = new ArrayList();
        pool.resume(false, resumeErrors);
    }

    public void suspend() {
        pool.suspend();
    }

    // ****************************************
    // JOB METHODS
    // ****************************************

    /**
     * create a process with an XML string
     * @param processName
     * @param inputXML
     */
    public long createProcess(String processName, String inputXML) throws Exception {
        // A null string gives a null start input rather than an error.
        XiNode inputData = StringToXiNode(inputXML);
        return createProcess(processName, inputData, null);
    }


    /**
     * create a process with an XML string that will be returned to reply context
     * @param processName
     * @param inputXML
     */
    public long createProcessWithReply(String processName, String inputXML, Object replyContext) throws Exception {
        XiNode inputData = StringToXiNode(inputXML);
        // The reply object learns the job's outcome through ExternalStarterContext, which calls
        // its finished or failed method by reflection.
        return createProcess(processName, inputData, new ExternalStarterContext(replyContext));
    }

    /**
     * create a process with an XiNode
     * @param processName
     * @param inputData
     */
    public long createProcess(String processName, XiNode inputData)  throws Exception {
        return createProcess(processName, inputData, null);
    }


    /**
     * Every createProcess form ends here. It returns the id assigned by the pool, which the
     * id-based methods below use to find the job again.
     */
    public long createProcess(String processName, XiNode inputData, StarterEventContext eventContext) throws Exception {
    	// Throws when the definition is unknown. A load error recorded for that name takes
    	// priority.
    	Workflow wf = fetchWorkflow(processName);


        Job job = new Job(name, wf);
        // The id must be assigned before naming, since the name is built from it; id 42 gives
        // Job-42.
        pool.assignJobId(job);
        job.setName("Job-" + job.getId());
        job.startData = inputData;

        if (null==eventContext) {
            job.eventContext = null;
        } else {
            // The context is registered under the key $externalCreate. Without a context, the job
            // has none.
            job.setEventContext("$externalCreate", eventContext);
        }

        // **** Default to inactive start
        job.active = false;

        // The job is added only after its start data, context and active flag are set, so the pool
        // receives it complete. It is added under the source name DebugController.
        pool.addJob(job, "DebugController", true);
        return job.getId();
    }

    private XiNode StringToXiNode(String xml) throws SAXException, IOException {
        XiNode result = null;

        if (xml != null) {

            // A new parser is made for each call and the whole string is parsed as one document.
            // Malformed XML surfaces as SAXException or IOException.
            XiParser instanceParser = com.tibco.xml.datamodel.XiParserFactory.newInstance();
            InputSource is = new InputSource(new java.io.StringReader(xml));
            XiNode node = instanceParser.parse(is);
            return node;
        }
        return result;
    }


    /**
     * resume a process by id
     * @param id
     * @throws Exception
     */
    public void resumeProcess(long id) throws Exception {
        // If the pool cannot find the id, this throws rather than doing nothing. addJobListener
        // and removeJobListener follow the same rule.
        Job job = pool.findJob(id);
        if (null != job) {
            job.resume();
        } else {
            throw new Exception("unable to find " + id);
        }
    }

    /**
     * add a JobListener to a specific Job
     * @param id - id of job
     * @param listener - JobListener to add
     * @throws Exception
     */
    public void addJobListener(long id, JobListener listener) throws Exception {
        Job job = pool.findJob(id);
        if (null != job) {
            job.addJobListener(listener);
        } else {
            throw new Exception("unable to find " + id);
        }
    }

    /**
     * remove a specific JobListener from a specific Job
     * @param id - id of job
     * @param listener - JobListener to delete
     * @throws Exception
     */
    public void removeJobListener(long id, JobListener listener) throws Exception {
        Job job = pool.findJob(id);
        if (null != job) {
            job.removeJobListener(listener);
        } else {
            throw new Exception("unable to find " + id);
        }
    }

    public VariableList getAttributes(long jobId, int trackId) throws Exception {
        Job job = pool.findJob(jobId);
        if (null != job) {
            // Both getAttributes and setAttributes refuse the call while the job is paged out or
            // being paged.
            if (job.paged || job.paging) {
                throw new Exception("can not set attributes while process is paged out");
            }
            return job.getAttributes(trackId);
        }
        throw new Exception("unable to find process "+jobId);
    }

    public void setAttributes(long jobId, int trackId, VariableList attributes) throws Exception {
        Job job = pool.findJob(jobId);
        if (null != job) {
            if (job.paged || job.paging) {
                throw new Exception("can not set attributes while process is paged out");
            }
            job.setAttributes(trackId, attributes);
            return;
        }
        throw new Exception("unable to find "+jobId);
    }

    /**
     * is a job running
     * @param jobId - id of Job
     */
    public boolean isRunning(long jobId) {
        // True exactly when the pool can find a job with this id.
        Job job = pool.findJob(jobId);
        if (null == job) {
            return false;
        }
        return true;
    }

    /**
     * is this condition true for the job's current process variables
     * @param jobId Job id
     * @param expression XPath expression
     * @param processDefName Name of the process definition in which the expression is evaluated
     */
    public boolean isConditionTrue(long jobId, String expression, String processDefName) throws Exception {
        Job job = pool.findJob(jobId);
        if (null == job) {
            throw new Exception("unable to find "+jobId);
        }
        // The named definition supplies the variable declarations and namespaces and need not be
        // the job's own workflow. The values come from the job's current attributes.
        Workflow wf = pool.getWorkflow(processDefName);
        if (null==wf) {
        	throw new Exception("unable to find "+processDefName);
        }
        VariableDefinitionList processVars = wf.getProcessReport().getProcessVariables();
        FunctionResolver functions = repoLoader.repoAgent.getFunctionResolver();
        // The context combines the definition's process variables, the repository's function set
        // and the definition's namespace mapper, so prefixes in the expression resolve as they do
        // in that definition.
        ExprContext exprContext = new ExprContext(processVars, com.tibco.xml.xdata.xpath.type.SimpleXTypes.EMPTY, functions).createWithNamespaceMapper(wf.getNamespaceMapper());

        XPathRunner runner = new XPathRunner(exprContext, expression);

        return runner.runBoolean(job.getCurrentAttributes());
    }

    public long[] getJobIds() {
        return pool.getJobIds();
    }

    public JobPool getPool() {
        return pool;
    }

    public boolean processHasInput(String processDefName) throws Exception {
        // True when the definition declares an input. An unknown definition throws through
        // fetchWorkflow instead of returning false.
        if (getProcessInput(processDefName) == null) {
            return false;
        }
        return true;
    }

    public SmParticleTerm getProcessInput(String processDefName) throws Exception {
        Workflow wf = fetchWorkflow(processDefName);
        return wf.getProcessInput();
    }

    public SmParticleTerm getProcessOutput(String processDefName) throws Exception {
        Workflow wf = fetchWorkflow(processDefName);
        return wf.getProcessOutput();
    }

    public String getProcessStartActivity(String processDefName) throws Exception {
        Workflow wf = fetchWorkflow(processDefName);
        ProcessReport report = wf.getProcessReport();
        ProcessStarterReport starter = report.getStarter();
        // A process that has a starter returns an empty string instead of a start activity name.
        if (starter != null) {
            return "";
        }
        return report.getStartActivityName();
    }

    public String getProcessEndActivity(String processDefName) throws Exception {
        Workflow wf = fetchWorkflow(processDefName);
        return wf.getProcessReport().getEndActivityName();
    }

    /**
     * Follows the definition, then its activity report, then the activity definition, to reach the
     * implementing class name.
     */
    public String getActivityClassName(String processDefName, String activityName) throws Exception {
        Workflow wf = fetchWorkflow(processDefName);
        ProcessReport report = wf.getProcessReport();
        ActivityReport actReport = report.getActivity(activityName);
        ActivityDefinition def = actReport.getActivityDefinition();
        return def.getClassName();
    }

    public SmNamespaceProvider getSchemaProvider() throws Exception {
        return Engine.getRepoAgent().getSmNamespaceProvider();
    }

    public String[] getProcessDefNames() {
        ArrayList result = new ArrayList();
        // Names are collected in the workflow loader's iteration order.
        Iterator iterator = getPool().getWorkflowLoader().getWorkflows();
        while (iterator.hasNext()) {
            Workflow wf = (Workflow)iterator.next();
            result.add(wf.getName());
        }

        return (String[]) result.toArray(new String[0]);
    }

    // ****************************************
    // JOB MANAGEMENT METHODS
    // ****************************************

    /**
     * @return JobStats for a job in this engine or null if no job found
     * @param jobId
     */
    public JobStats getJobStats(long jobId) {
        return pool.getJobStats(jobId);
    }

    /**
     * @return JobPoolEvent representing job in this engine(must be in pool, not paged out) or null if no job found
     * @param jobId
     */
    public JobPoolEvent describeJob(long jobId) {
        return pool.describeJob(jobId);
    }

    /**
     * kill a job
     * @param jobId
     */
    public String killJob(String jobId) throws Exception {
         return pool.killJob(jobId);
    }

    /**
     * get exceptions from workflow loading and from resuming the pool
     */
    public Exception[] getProcessStartupExceptions() {
        // Before start, only build errors are returned. After start, resume errors are appended
        // after the build errors in one new array.
        if (null == resumeErrors) {
            return pool.wfLoader.getWorkflowBuildErrors();
        } else {
            ArrayList result = new ArrayList(Arrays.asList(pool.wfLoader.getWorkflowBuildErrors()));
            result.addAll(resumeErrors);
            return (Exception[]) result.toArray(new Exception[0]);
        }
    }

    public AgentJobCreator addAgent(String name, ServiceAgent agent) throws ActivityException {
        // Each call makes a new AgentJobCreator bound to this pool.
        return new AgentJobCreator(pool, name, agent);
    }

    /**
     * Shared lookup for the definition-based methods, which returns the loaded workflow or throws.
     * An unknown name with no recorded error raises an engine support exception built from message
     * code BWENGINE-100015 and the name.
     */
    private Workflow fetchWorkflow(String processDefName) throws Exception {
        Workflow wf = pool.getWorkflow(processDefName);
        if (null == wf) {
        	// an error recorded while loading this workflow is thrown here
        	Exception loadErr = (Exception) pool.wfLoader.errorWorkflows.get(processDefName);
        	if (loadErr != null) throw loadErr;

            throw new EngineSupportException(TraceMessageBW.build("BWENGINE-100015", processDefName));
        }
        return wf;
    }



	/**
	 * Delivers a job's outcome to any reply object. No interface is required, only public
	 * finished(String) and failed(String) methods, which are found by reflection on each call.
	 */
	class ExternalStarterContext extends StarterEventContext {
        Object replyContext;
        ExternalStarterContext(Object replyContext) {
            this.replyContext = replyContext;
        }
		public void failed(XiNode fault) {
			try {
		        // The fault node is serialized to a string before delivery. Any exception,
		        // including a missing method, is printed and not rethrown.
		        String reply = RMIDebugControllerImpl.XiNodeToString(fault);
		        java.lang.reflect.Method failed = replyContext.getClass().getMethod("failed", new Class[] { String.class });
		        Object[] parms = new Object[1];
		        parms[0] = reply;
		        failed.invoke(replyContext, parms);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		public void finished(XiNode result) {
			try {
		        // Follows the same path as failed, calling finished with the serialized result.
		        String reply = RMIDebugControllerImpl.XiNodeToString(result);
		        java.lang.reflect.Method finished = replyContext.getClass().getMethod("finished", new Class[] { String.class });
		        Object[] parms = new Object[1];
		        parms[0] = reply;
		        finished.invoke(replyContext, parms);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
