/*
 * Exposes an engine's job pool to remote management through an AMI session carried on an RV
 * transport, and optionally as a JMX MBean. The constructor records the display name, host name
 * and process id. It then registers a large set of AmiMethod inner classes with the pool, together
 * with listeners that feed status, activity and per-definition statistics events to the event
 * methods. initHawk later opens the transport, copies whatever methods the pool holds into a new
 * AmiSession and announces it. recycle re-announces after more methods have been registered, and
 * destroy stops queue dispatch, the session and the MBean. Each method class declares its
 * arguments and returns; its onInvoke reads inputs by position or name, calls the pool, and fills
 * a parameter list in the declared order, turning failures into AmiException 5003.
 */
package com.tibco.pe.hawk;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethod;
import COM.TIBCO.hawk.ami.AmiMethodInterface;
import COM.TIBCO.hawk.ami.AmiMethodType;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;
import COM.TIBCO.hawk.ami.AmiSession;

import com.tibco.pe.PEMain;
import com.tibco.pe.core.Bw5AspectServiceAgent;
import com.tibco.pe.core.DebugController;
import com.tibco.pe.core.Engine;
import com.tibco.pe.core.JDBCConnectionMetricData;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.core.JobCreator;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.core.JobStats;
import com.tibco.pe.core.LockManager;
import com.tibco.pe.core.ProcessStats;
import com.tibco.pe.core.RecoverableJobData;
import com.tibco.pe.core.ResourceActivityController;
import com.tibco.pe.core.Task;
import com.tibco.pe.core.Workflow;
import com.tibco.pe.core.WorkflowLoader;
import com.tibco.pe.ema.ActivityResourceDependencyContainer;
import com.tibco.pe.ema.ActivityResourceDependencyContainerBuilder;
import com.tibco.pe.ema.IActivityResourceDependency;
import com.tibco.pe.ema.IActivityResourceDependencyContainer;
import com.tibco.pe.ema.IActivityResourceDependencyContainerBuilder;
import com.tibco.pe.ema.IResourceManagerState;
import com.tibco.pe.ema.IResourceState;
import com.tibco.pe.ema.IResourceStateContainer;
import com.tibco.pe.ema.IResourceStateContainerBuilder;
import com.tibco.pe.ema.ResourceManagerState;
import com.tibco.pe.ema.ResourceStateContainer;
import com.tibco.pe.ema.ResourceStateContainerBuilder;
import com.tibco.pe.jmx.OpenMBean;
import com.tibco.pe.model.ActivityDefinition;
import com.tibco.pe.model.GroupDefinition;
import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.model.ProcessStarterDefinition;
import com.tibco.pe.util.EngineProperties;
import com.tibco.share.util.Trace;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;
import com.tibco.uddilite.api.GetAuthToken;
import com.tibco.uddilite.api.SaveBusiness;
import com.tibco.uddilite.api.SaveTModel;
import com.tibco.uddilite.api.UddiFaultReceiver;
import com.tibco.uddilite.data.AccessPoint;
import com.tibco.uddilite.data.Address;
import com.tibco.uddilite.data.AddressLine;
import com.tibco.uddilite.data.AuthToken;
import com.tibco.uddilite.data.BindingKey;
import com.tibco.uddilite.data.BindingTemplate;
import com.tibco.uddilite.data.BindingTemplateChoice;
import com.tibco.uddilite.data.BindingTemplates;
import com.tibco.uddilite.data.BusinessDetail;
import com.tibco.uddilite.data.BusinessEntity;
import com.tibco.uddilite.data.BusinessService;
import com.tibco.uddilite.data.BusinessServices;
import com.tibco.uddilite.data.Contact;
import com.tibco.uddilite.data.Contacts;
import com.tibco.uddilite.data.Description;
import com.tibco.uddilite.data.Email;
import com.tibco.uddilite.data.InstanceDetails;
import com.tibco.uddilite.data.Name;
import com.tibco.uddilite.data.OverviewDoc;
import com.tibco.uddilite.data.Phone;
import com.tibco.uddilite.data.TModel;
import com.tibco.uddilite.data.TModelDetail;
import com.tibco.uddilite.data.TModelInstanceDetails;
import com.tibco.uddilite.data.TModelInstanceInfo;
import com.tibco.uddilite.data.types.URLType;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.soap.api.SoapFault;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Represents the engine Hawk Micro Agent
 */
public class EngineHawkMicroagent {

    /**
     * Set to the display name in the constructor and passed to AmiSession as the session name in
     * initHawk, so the session name and display name are always the same string.
     */
    String AmiSessionName;
    String AmiSessionDisplay;
    /**
     * Passed to the AmiSession constructor as the session's help text.
     */
    String AmiSessionHelp = "Process Engine";
    /**
     * Passed as the license argument to TibrvRvdTransport, and used only on the non-local branch
     * of initHawk that builds an RVD transport.
     */
    String license = "RV_LICENSE_PLACEHOLDER";

    /**
     * Fallbacks that initHawk applies one by one when Hawk.Service, Hawk.Network or Hawk.Daemon is
     * missing from the engine properties. A null network is passed to the transport unchanged.
     */
    public static final String DefaultHawkService = "7474";
    public static final String DefaultHawkNetwork = null;
    public static final String DefaultHawkDaemon = "tcp:7474";
    public static final String NotImplemented = "Not implemented yet";

    /**
     * The pool every AMI method reads from or acts on. It also stores the registered methods, so
     * initHawk and recycle build the session from the pool's list rather than from this object.
     */
    JobPool _pool;
    /**
     * The PEMain passed to the constructor. In this class it is used only to attach a
     * HawkJobListener to each job that already exists when registerMethods runs.
     */
    DebugController _debugController;

    /**
     * Created by initHawk and stopped and nulled by stopAmiSession. recycle re-announces only when
     * this is non-null, so calling recycle before initHawk does nothing on the AMI side.
     */
    AmiSession _amiSession;
    /**
     * The queue the session delivers on. destroy stops _queueHandler's dispatch first and destroys
     * the queue afterwards, so no dispatch is running on a destroyed queue.
     */
    TibrvQueue _rvQueue;
    HawkEngineQueueHandler _queueHandler;

    /**
     * Gets the information for the engine.
     */
    GetExecInfoMethod _getExecInfoMethod;

    /**
     * Get the information for the process definitions.
     */
    GetProcessDefsMethod _getProcessDefsMethod;

    /**
     * Called when any process definitions are changed.
     */
    OnProcessDefinitionUpdateMethod _onProcessDefinitionUpdate;

    /**
     * Called when a change occurs in a process's status.
     */
    OnProcessStatusChangedMethod _onStatus;

    /**
     * Called when a process reports activity information.
     */
    OnProcessActivityMethod _onActivity;

    /**
     * Keeps information on the process definitions over time.
     */
    ProcessDefStatsTable _processDefStatsTable;

    /**
     * Set by initJmx. A non-null value makes recycle re-register the MBean and makes destroy
     * unregister it. destroy nulls it only after a successful unregistration.
     */
    MBeanServer mBeanServer = null;
    ObjectName objectName = null;
    /**
     * The server captured by initHawk and handed to JobPool.delayedShutdown by
     * DelayedStopApplicationInstance. It stays null if initHawk never ran.
     */
    MBeanServer mContainerBeanServer = null;

    /**
     * Keys of _hostInfoProps. getHostInformation reports them as row names.
     */
    public static final String ApplicationName = "Application Name";
    public static final String ApplicationInstance = "Application Instance";
    public static final String ApplicationState = "Application State";
    /**
     * Strings reported as the Application State value. _appState starts at Initializing, and the
     * engine* setters and updateState switch it among the others.
     */
    public static final String Uninitialized = "UNINITIALIZED";
    public static final String Initializing = "INITIALIZING";
    public static final String Running = "RUNNING";
    public static final String Stopping = "STOPPING";
    public static final String Stopped = "STOPPED";
    public static final String Standby = "STANDBY";
    /**
     * Compared with the class name of a process model's starter to pick the definitions that
     * GetWebServiceProcesses lists.
     */
    public static final String SoapStarterClassName = "com.tibco.plugin.soap.SOAPEventSource";
    /**
     * Built at the end of registerMethods. putAppState writes into it, so updateState must not run
     * before the constructor has finished.
     */
    Properties _hostInfoProps;
    /**
     * Changed by engineInitializing/Running/Stopping/Stopped and updateState. It is copied into
     * _hostInfoProps only when putAppState runs.
     */
    String _appState = Initializing;
    /**
     * Parsed from the application.processid system property. It is 0 when the property is absent
     * or empty.
     */
    int _processId;
    String _hostName;
    String _displayName;
    /**
     * The error count seen by the previous GetStatus invocation. It starts at 0, so the first call
     * reports every error since startup as new.
     */
    long _prevNumErrors;
    /**
     * When true, the console lines in initHawk and initJmx are suppressed. initHawk overwrites it
     * only on its RVD transport branch.
     */
    boolean _quietMode;
    /**
     * Kept so that recycle can pass the same tracer to the replacement OpenMBean.
     */
    Trace _startupTracer;

    /**
     * Builds the engine identity and registers every method with the pool. Nothing touches the
     * network until initHawk. The constructor throws when the local host name cannot be resolved
     * or when application.processid is not an integer.
     */
    public EngineHawkMicroagent(JobPool pool, PEMain peMain, boolean quietMode, Trace startupTracer) throws Exception {
        _pool = pool;
        _debugController = peMain;
        _startupTracer = startupTracer;
        _quietMode = quietMode;
        // Uses Hawk.AMI.DisplayName when set. Otherwise the name is a fixed prefix followed by the
        // engine name from the engine context.
        _displayName = Engine.props.getString("Hawk.AMI.DisplayName", "com.tibco.pe." + Engine.getEngineContext().getEngineName());
        AmiSessionDisplay = _displayName;
        AmiSessionName = AmiSessionDisplay;

        // InetAddress.getLocalHost throws UnknownHostException when the local name cannot be
        // resolved, and that propagates out of the constructor.
        _hostName = InetAddress.getLocalHost().getHostName();
        String processIdStr = System.getProperty("application.processid");
        // For example "4242" gives 4242. A non-numeric value such as "abc" makes new Integer throw
        // NumberFormatException, which aborts construction.
        if (processIdStr != null && !processIdStr.equals("")) {
            _processId = new Integer(processIdStr).intValue();
        } else {
            _processId = 0;
        }

        // Runs last because registerMethods fills _hostInfoProps with _displayName, which must
        // already be set.
        registerMethods();
    }

    /**
     * Register the methods for tibhawk microagent
     */
    private void registerMethods() throws Exception {

        // Each object is stored in the pool and not yet bound to any session. initHawk and recycle
        // later copy the pool's list into the AmiSession, so methods registered here only become
        // visible to clients once one of those runs.
        _pool.registerHawkMethod(new GetExecInfoMethod());
        _pool.registerHawkMethod(new GetProcessDefsMethod());
        _pool.registerHawkMethod(new GetStaticActivityInfoMethod());
        _pool.registerHawkMethod(new GetProcessesMethod());
        _pool.registerHawkMethod(new GetActivitiesMethod());
        _pool.registerHawkMethod(new GetProcessStartersMethod());
        _pool.registerHawkMethod(new GetProcessExceptionsMethod());
        _pool.registerHawkMethod(new SuspendAllMethod());
        _pool.registerHawkMethod(new ResumeAllMethod());
        _pool.registerHawkMethod(new KillAllProcessesMethod());
        _pool.registerHawkMethod(new SuspendProcessMethod());
        _pool.registerHawkMethod(new ResumeProcessMethod());
        _pool.registerHawkMethod(new KillProcessMethod());
        _pool.registerHawkMethod(new SuspendProcessStarterMethod());
        _pool.registerHawkMethod(new ResumeProcessStarterMethod());
        _pool.registerHawkMethod(new ListTracePropertiesMethod());
        _pool.registerHawkMethod(new SetTracePropertyMethod());
        _pool.registerHawkMethod(new ListInstrumentPropertiesMethod());
        _pool.registerHawkMethod(new SetInstrumentPropertyMethod());
        _pool.registerHawkMethod(new ListAllRolesMethod());
        _pool.registerHawkMethod(new ListUserDefinedRolesMethod());
        _pool.registerHawkMethod(new GetWebServiceProcessesMethod());
        _pool.registerHawkMethod(new PublishWebServiceMethod());
        _pool.registerHawkMethod(new GetProcessCountMethod());
        _pool.registerHawkMethod(new GetMemoryUsageMethod());
        _pool.registerHawkMethod(new StopApplicationInstanceMethod());
        _pool.registerHawkMethod(new DelayedStopApplicationInstanceMethod());
        _pool.registerHawkMethod(new GetStatusMethod());
        _pool.registerHawkMethod(new ListLocks());
        _pool.registerHawkMethod(new GetActiveProcessCountMethod());

        // The status and activity methods are kept in fields because the pool listener and every
        // job listener below push events through these same two instances. They must exist before
        // those listeners are constructed.
        _onStatus = new OnProcessStatusChangedMethod();
        _onActivity = new OnProcessActivityMethod();
        _pool.registerHawkMethod(_onStatus);
        _pool.registerHawkMethod(_onActivity);
        // The definition-update method is kept in a field so it can be handed to the pool listener
        // after that listener is constructed.
        _onProcessDefinitionUpdate = new OnProcessDefinitionUpdateMethod();
        _pool.registerHawkMethod(_onProcessDefinitionUpdate);

        // These methods configure or query tracing and roles. Each one forwards its arguments to
        // the matching JobPool call.
        _pool.registerHawkMethod(new getHostInformationMethod());
        _pool.registerHawkMethod(new ConfigureAllTracingMethod());
        _pool.registerHawkMethod(new ConfigureActivityTracingMethod());
        _pool.registerHawkMethod(new ConfigureProcessStarterTracingMethod());
        _pool.registerHawkMethod(new ConfigureUserDefinedTracingMethod());
        _pool.registerHawkMethod(new ConfigureRoleMethod());
        _pool.registerHawkMethod(new IsAllTracingEnabledMethod());
        _pool.registerHawkMethod(new IsActivityTracingEnabledMethod());
        _pool.registerHawkMethod(new IsProcessStarterTracingEnabledMethod());
        _pool.registerHawkMethod(new IsRoleEnabledMethod());

        // The reset methods reach _processDefStatsTable and the workflow loader only when invoked,
        // so it does not matter that the stats table is created further down.
        _pool.registerHawkMethod(new ResetActivityStatsMethod());
        _pool.registerHawkMethod(new ResetProcessDefinitionStatsMethod());

        // Statistics collector controls, which delegate to the pool's start, stop and destination
        // calls.
        _pool.registerHawkMethod(new StartStatsCollector());
        _pool.registerHawkMethod(new StopStatsCollector());
        _pool.registerHawkMethod(new StatsCollectorDestination());

        // Recoverable and hibernated job listing and control.
        _pool.registerHawkMethod(new GetRecoverableProcesses());
        _pool.registerHawkMethod(new GetHibernatedProcesses());
        _pool.registerHawkMethod(new RestartRecoverableProcess());
        _pool.registerHawkMethod(new ResumeHibernatedProcess());
        _pool.registerHawkMethod(new RemoveRecoverableProcess());

        _pool.registerHawkMethod(new ListDbConnections());

        // An optional service agent looked up by key. When it is present, each of its monitoring
        // operations is registered exactly like the built-in methods. The result of
        // getMonitoringOperations is cast to ArrayList, so it must have that runtime type.
        Bw5AspectServiceAgent poaServiceAgent = (Bw5AspectServiceAgent) Engine.getEngineContext().getServiceAgent("bw5.poa.serviceAgent");

        if (poaServiceAgent != null) {
            ArrayList<AmiMethod> amiMethods = (ArrayList) poaServiceAgent.getMonitoringOperations();
            Iterator<AmiMethod> iter = amiMethods.iterator();

            while (iter.hasNext()) {
                _pool.registerHawkMethod(iter.next());
            }
        }

        // The property must equal "true" exactly; any other value, including "TRUE", leaves the
        // six resource-management methods below unregistered.
        String EMAdvisorState = Engine.props.getProperty("bw.engine.emaEnabled");

        if (EMAdvisorState != null && EMAdvisorState.equals("true")) {
            _pool.registerHawkMethod(new SetActivityResourceDependencyMethod());
            _pool.registerHawkMethod(new SetResourceStateMethod());
            _pool.registerHawkMethod(new SetResourceManagerState());
            _pool.registerHawkMethod(new GetBlockedResources());
            _pool.registerHawkMethod(new GetBlockedActivities());
            _pool.registerHawkMethod(new ResumeBlockedResource());
        }

        // Keep reference here so we can add activity statistics if desired.
        _processDefStatsTable = new ProcessDefStatsTable(_pool.getWorkflowLoader());
        // Register listener so we can get events for Hawk publishing.
        HawkJobPoolListener poolListener = new HawkJobPoolListener(_pool, _debugController, _onStatus, _onActivity, _processDefStatsTable);
        // The definition-update method goes straight into the listener's field rather than through
        // its constructor. It must be set before the listener is added, or early definition events
        // would have no target.
        poolListener._onDefinitionUpdate = _onProcessDefinitionUpdate;
        // From here on the pool listener receives pool-level events. Jobs that were already
        // present are covered by the loop below.
        _pool.addJobPoolListener(poolListener);

        // Add HawkJobListeners for all Jobs already in the Pool.
        long[] jobIds = _pool.getJobIds();

        // getJobIds may return null, which means no jobs, and then the loop is skipped. Each
        // existing job gets its own HawkJobListener that shares the same event methods and
        // statistics table as the pool listener.
        if (jobIds != null) {
            for (int i = 0; i < jobIds.length; i++) {
                if (debug()) {
                    debug("adding job listener for job " + jobIds[i]);
                }
                _debugController.addJobListener(jobIds[i], new HawkJobListener(_pool, jobIds[i], _onStatus, _onActivity, _processDefStatsTable));
            }
        }

        // The three host-information entries reported by getHostInformation. The instance entry
        // comes from the static JobPool.getName.
        _hostInfoProps = new Properties();
        _hostInfoProps.put(ApplicationName, _displayName);
        _hostInfoProps.put(ApplicationInstance, JobPool.getName());
        // updateState maps the pool state onto _appState and already stores it through
        // putAppState. The put on the next line writes the same value again.
        updateState();
        _hostInfoProps.put(ApplicationState, _appState);

    }

    /**
     * Initializes all the required resources
     */
    public void initHawk(boolean quietMode, Trace startupTracer, MBeanServer beanServer) throws Exception {

        // Stored only for DelayedStopApplicationInstance, which passes it to the pool's delayed
        // shutdown.
        mContainerBeanServer = beanServer;
        try {
            // A failure to open is printed and startup carries on to transport creation instead of
            // aborting.
            Tibrv.open();
        } catch (TibrvException e) {
            e.printStackTrace();
        }

        // In local mode the process transport is used; otherwise an RVD transport is created.
        TibrvTransport transport = null;
        // The value "local" is compared ignoring case and selects the in-process transport from
        // Tibrv.processTransport. Any other value falls through to building an RVD transport from
        // the service, network and daemon properties.
        if (Engine.props.getProperty("Hawk.Enabled").equalsIgnoreCase("local")) {
            transport = Tibrv.processTransport();
        }
        TibrvTransport actualTransport;
        if (transport != null) {
            actualTransport = transport;
        } else {
            String service = Engine.props.getString("Hawk.Service");
            String network = Engine.props.getString("Hawk.Network");
            String daemon = Engine.props.getString("Hawk.Daemon");

            // Each missing value is replaced on its own. For example, with only Hawk.Daemon set,
            // the transport uses service "7474", a null network and the configured daemon.
            if (service == null) {
                service = DefaultHawkService;
            }
            if (network == null) {
                network = DefaultHawkNetwork;
            }
            if (daemon == null) {
                daemon = DefaultHawkDaemon;
            }

            _quietMode = quietMode;
            if (!quietMode) {
                System.out.println("EngineHawkMicroagent using RV service=" + service + ", network=" + network + ", daemon=" + daemon);
            }

            // Startup tracing gets the same line even when quietMode suppresses the console copy.
            if (Engine.isStartupTracing()) {
                startupTracer.debug("EngineHawkMicroagent using RV service=" + service + ", network=" + network + ", daemon=" + daemon);
            }

            // Constructing the transport can throw TibrvException, which propagates out of
            // initHawk before any session exists.
            actualTransport = new TibrvRvdTransport(service, network, daemon, license);
        }

        // The session delivers onto this queue. The handler built on it is what destroy stops
        // before it destroys the queue.
        _rvQueue = new TibrvQueue();
        _queueHandler = new HawkEngineQueueHandler(_rvQueue);

        // The session uses the same string for its name and display name, plus the fixed help
        // text.
        _amiSession = new AmiSession(actualTransport, _rvQueue, AmiSessionName, AmiSessionDisplay, AmiSessionHelp);

        // A snapshot of the methods registered so far. Methods registered with the pool after this
        // point reach the session only through recycle.
        AmiMethodInterface[] methods = _pool.getRegisteredHawkMethods();
        if (methods != null) {
            for (int i = 0; i < methods.length; i++) {
                _amiSession.addMethod(methods[i]);
            }
        }

        if (debug()) {
            debug("Engine Hawk Microagent initializing for pool " + JobPool.getName());
        }

        // Announcing after every method is added means the first announcement already lists the
        // complete method set.
        _amiSession.announce();
    }

    /**
     * Initializes JMX, if this feature has been enabled
     */
    public void initJmx(boolean quietMode, Trace startupTracer, MBeanServer mBeanServer) throws Exception {

        // The ObjectName is built outside the try block, so a malformed name propagates from
        // initJmx, whereas registration failures below are only printed.
        ObjectName objectName = new ObjectName("com.tibco.bw:key=engine,name=\"" + Engine.getEngineContext().getEngineName() + "\"");
        // The fields are set before registration is tried. If registration fails, recycle and
        // destroy still see a non-null server and name.
        this.mBeanServer = mBeanServer;
        this.objectName = objectName;

        try {

            // The MBean wraps the same job pool that the AMI methods use.
            OpenMBean mBean = new OpenMBean(_pool, objectName, startupTracer);
            mBeanServer.registerMBean(mBean, objectName);
            if (!quietMode) {
                System.out.println("Using JMX MBean name [" + objectName + "]");
            }

            if (Engine.isStartupTracing()) {
                startupTracer.debug("Using JMX MBean name [" + objectName + "]");
            }
        } catch (Exception ex) {
            // Printed and swallowed so that a JMX problem does not stop engine startup.
            ex.printStackTrace();
            //Note the exception but do not fail startup.
        }
    }

    /**
     * Re-announces the Hawk Microagent with the currently registered
     * methods and re-registers the JMX MBean.
     */
    public void recycle() throws Exception {

        // Each side restarts only if it was started: AMI after initHawk created a session, JMX
        // after initJmx stored a server.
        boolean restartAmi = _amiSession != null;
        boolean restartJmx = mBeanServer != null;

        if (debug()) {
            debug("Management agent updated");
        }


        if (restartAmi) {
            // The session is stopped before new methods are added and announced again.
            _amiSession.stop();

            // add in their ami methods

            AmiMethodInterface[] methods = _pool.getRegisteredHawkMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {

                    // don't try a double registration
                    if (methods[i].getSession() == null) {
                        // A method is added only when it is not yet bound to a session and the
                        // session has no method of that name. For example, the built-ins added by
                        // initHawk are skipped, while an operation registered afterwards is added.
                        if (_amiSession.getMethod(methods[i].getName()) == null) {
                            _amiSession.addMethod(methods[i]);
                        }
                    }

                }
            }

            // re-announce so that Hawk will update
            _amiSession.announce();
        }

        if (restartJmx) {
            // unregisterMBean throws InstanceNotFoundException when the name is not registered,
            // for instance after a failed initJmx, and that exception propagates out of recycle.
            mBeanServer.unregisterMBean(objectName);
            // A fresh OpenMBean is built with the tracer saved by the constructor, replacing the
            // previous instance under the same name.
            OpenMBean mBean = new OpenMBean(_pool, objectName, _startupTracer);
            mBeanServer.registerMBean(mBean, objectName);
        }

    }

    public AmiSession getAmiSession() {
        return _amiSession;
    }

    /**
     * Milliseconds since the pool's start time. For example, start 1,000 and now 61,000 gives
     * 60,000.
     */
    long getUptime() {
        return System.currentTimeMillis() - _pool.getStartTime();
    }

    /**
     * Accepts the two integer wrapper types that AMI values may arrive as. Integer 42 gives 42L,
     * and any other type, including a String "42" or null, gives 0.
     */
    long getAsLong(Object obj) {
        if (obj instanceof Long) {
            return ((Long) obj).longValue();
        } else if (obj instanceof Integer) {
            return ((Integer) obj).longValue();
        } else {
            return 0;
        }
    }

    /**
     * Internal class representing the <b>GetExecInfo</b> method.  This method
     * gets runtime information on the engine.
     */
    class GetExecInfoMethod extends AmiMethod {

        /**
         * Constructs a <code>GetExecInfoMethod</code>.
         */
        GetExecInfoMethod() {
            // Reports one row with the engine state, uptime, worker thread count and repository
            // version.
            super("GetExecInfo",
                    "Gets process engine execution information",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        /**
         * Returns the <code>AMIParameterList</code> for this method.
         *
         * @return null
         */
        public AmiParameterList getArguments() {
            // Null tells the session that this method takes no arguments.
            return null;
        }

        /**
         * Declares the result row with placeholder defaults. The default types, long for Uptime
         * and int for Threads, match the values that fillInOneReturnsEntry adds at invoke time.
         */
        public AmiParameterList getReturns() {
            //
            // Fill in a parameter for each piece of information we
            // wish to return.
            //
            AmiParameterList returns = new AmiParameterList();
            returns.addElement(new
                    AmiParameter("Status",
                            "Engine status (ACTIVE, SUSPENDED, STANDBY or STOPPING)",
                            ""));
            returns.addElement(new
                    AmiParameter("Uptime",
                            "Elapsed time since engine process was started (milliseconds)",
                            0L));
            returns.addElement(new
                    AmiParameter("Threads",
                            "Number of worker threads in engine.",
                            0));
            returns.addElement(new
                    AmiParameter("Version",
                            "Repo configuration version",
                            ""));

            //
            // Return the list we just built.
            //
            return returns;
        }

        void fillInOneReturnsEntry(AmiParameterList returns) {
            //
            // Fill in the various pieces of information that we said we
            // were going to return in onInvoke.
            // Note that order must match the one given in getReturns.

            returns.addElement(new AmiParameter(
                    "Status", // must match name given in getReturns
                    JobPool.stateToString(_pool.getState()))); // new value
            returns.addElement(new
                    AmiParameter("Uptime",
                    getUptime()));//new value
            returns.addElement(new
                    AmiParameter("Threads",
                    _pool.getThreadCount()));
            returns.addElement(new
                    AmiParameter("Version",
                    _pool.getVersion()));
        }

        /**
         * Retrieves exection info from engine and formats it into
         * an AmiParameterList.
         *
         * @param inParams list argument list given by user.
         * @return engine information on success.
         * @throws AmiException
         */
        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            // Any exception while reading the pool becomes AmiException 5003 carrying the original
            // message. Most methods below follow the same pattern.
            AmiParameterList values = null;

            try {
                values = new AmiParameterList();
                fillInOneReturnsEntry(values);
            } catch (Exception e) {
                throw new AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    /**
     * Gets Performance info on each process definition
     */
    class GetProcessDefsMethod extends AmiMethod {

        /**
         * Constructs a <code>GetProcessDefsMethod</code> with default
         * information.
         */
        GetProcessDefsMethod() {
            // Reports one row per process definition: loaded definitions with their statistics,
            // then definitions that are not loaded with zeroed values.
            super("GetProcessDefinitions",
                    "Gets process definitions",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        /**
         * Returns the arguements of this method.
         *
         * @return null. No arguements are accepted.
         */
        public AmiParameterList getArguments() {
            // this makes it clear that this method takes no args
            return null;
        }

        /**
         * Defines the return information as <code>AMIParameters</code>.
         *
         * @return list of parameters
         */
        public AmiParameterList getReturns() {
            // Twenty columns. Both fill methods below add them with the same names in the same
            // order.
            AmiParameterList returns = new AmiParameterList();

            returns.addElement(new AmiParameter(
                    "Name",
                    "Process definition name",
                    "")); // name, description, default

            returns.addElement(new AmiParameter(
                    "Starter",
                    "Name of this process definition's starter activity",
                    "")); // name, description, default

            returns.addElement(new AmiParameter(
                    "Created",
                    "Number of processes created for this process definition",
                    0L));

            returns.addElement(new AmiParameter(
                    "Suspended",
                    "Number of times processes using this process definition have been suspended",
                    0L));

            returns.addElement(new AmiParameter(
                    "Swapped",
                    "Number of times swapped", 0L));

            returns.addElement(new AmiParameter(
                    "Queued",
                    "Number of times queued", 0L));

            returns.addElement(new AmiParameter(
                    "Aborted",
                    "Number of times aborted", 0L));

            returns.addElement(new AmiParameter(
                    "Completed",
                    "Number of times completed", 0L));

            returns.addElement(new AmiParameter(
                    "Checkpointed",
                    "Number of times checkpointed", 0L));

            returns.addElement(new AmiParameter(
                    "TotalExecution",
                    "Total execution time of all processes completed using this process definition (milliseconds)",
                    0L));

            returns.addElement(new AmiParameter(
                    "AverageExecution",
                    "Average execution time of all processes completed using this process definition (milliseconds)",
                    0L));

            returns.addElement(new AmiParameter(
                    "TotalElapsed",
                    "Total elapsed time of all processes completed using this process definition (milliseconds)",
                    0L));

            returns.addElement(new AmiParameter(
                    "AverageElapsed",
                    "Average elapsed time of all processes completed using this process definition (milliseconds)",
                    0L));

            returns.addElement(new AmiParameter(
                    "MinElapsed",
                    "Minimum elapsed time of all processes completed using this process definition (milliseconds)",
                    0L));
            returns.addElement(new AmiParameter(
                    "MaxElapsed",
                    "Maximum elapsed time of all processes completed using this process definition (milliseconds)",
                    0L));

            returns.addElement(new AmiParameter(
                    "MinExecution",
                    "Minimum execution time of all processes completed using this process definition (milliseconds)",
                    0L));
            returns.addElement(new AmiParameter(
                    "MaxExecution",
                    "Maximum execution time of all processes completed using this process definition (milliseconds)",
                    0L));
            returns.addElement(new AmiParameter(
                    "MostRecentExecutionTime",
                    "Most recent ExecutionTime (milliseconds).",
                    0L));
            returns.addElement(new AmiParameter(
                    "MostRecentElapsedTime",
                    "Most recent ElapsedTime (milliseconds).",
                    0L));
            returns.addElement(new AmiParameter(
                    "TimeSinceLastUpdate",
                    "Time (milliseconds) since most recent values updated.",
                    0L));
            returns.addElement(new AmiParameter(
                    "CountSinceReset",
                    "Processes completed since last reset",
                    0L));

            return returns;
        }

        /**
         * Rows are keyed by definition name, so each definition should appear once per result.
         */
        public String[] getIndexName() {
            return new String[]{"Name"};
        }

        /**
         * Fills one row from a loaded Workflow's ProcessStats. currentTime is passed in so that
         * every row of one invocation is measured against the same instant.
         */
        void fillInOneReturnsEntry(AmiParameterList returns, Workflow wf, long currentTime) {
            returns.addElement(new AmiParameter(
                    "Name", // must match name given in getReturns
                    wf.getName()));

            // The starter's activity name, or "" when the workflow has no starter.
            String starter;
            if (wf != null && wf.getStarter() != null) {
                starter = wf.getStarter().getStarterActivityName();
            } else {
                starter = "";
            }
            returns.addElement(new AmiParameter(
                    "Starter",
                    starter));

            // counter indices: created, suspended, swapped, queued, aborted, completed, checkpointed
            returns.addElement(new AmiParameter(
                    "Created",
                    wf.getProcessStats().getCounter(ProcessStats.Created)));

            returns.addElement(new AmiParameter(
                    "Suspended",
                    wf.getProcessStats().getCounter(ProcessStats.Suspended)));
            returns.addElement(new AmiParameter(
                    "Swapped",
                    wf.getProcessStats().getCounter(ProcessStats.Swapped)));

            returns.addElement(new AmiParameter(
                    "Queued",
                    wf.getProcessStats().getCounter(ProcessStats.Queued)));

            returns.addElement(new AmiParameter(
                    "Aborted",
                    wf.getProcessStats().getCounter(ProcessStats.Aborted)));

            returns.addElement(new AmiParameter(
                    "Completed",
                    wf.getProcessStats().getCounter(ProcessStats.Completed)));

            returns.addElement(new AmiParameter(
                    "Checkpointed",
                    wf.getProcessStats().getCounter(ProcessStats.Checkpointed)));

            // TotalExecution comes from invoke time and TotalElapsed from elapsed time. The
            // declared descriptions describe both in milliseconds.
            returns.addElement(new AmiParameter(
                    "TotalExecution",
                    wf.getProcessStats().getInvokeTime()));

            returns.addElement(new AmiParameter(
                    "AverageExecution",
                    wf.getProcessStats().getAverageInvokeTime()));

            returns.addElement(new AmiParameter(
                    "TotalElapsed",
                    wf.getProcessStats().getElapsedTime()));

            returns.addElement(new AmiParameter(
                    "AverageElapsed",
                    wf.getProcessStats().getAverageElapsedTime()));

            returns.addElement(new AmiParameter(
                    "MinElapsed",
                    wf.getProcessStats().getMinElapsedTime()));
            returns.addElement(new AmiParameter(
                    "MaxElapsed",
                    wf.getProcessStats().getMaxElapsedTime()));

            returns.addElement(new AmiParameter(
                    "MinExecution",
                    wf.getProcessStats().getMinInvokeTime()));
            returns.addElement(new AmiParameter(
                    "MaxExecution",
                    wf.getProcessStats().getMaxInvokeTime()));

            returns.addElement(new AmiParameter(
                    "MostRecentExecutionTime",
                    wf.getProcessStats().getLatestInvokeTime()));

            returns.addElement(new AmiParameter(
                    "MostRecentElapsedTime",
                    wf.getProcessStats().getLatestElapsedTime()));

            // For example, latest timestamp 10,000 and current time 12,500 give 2,500. A timestamp
            // of 0 means no update was recorded, and the row shows 0 instead of the full current
            // time.
            returns.addElement(new AmiParameter(
                    "TimeSinceLastUpdate",
                    wf.getProcessStats().getLatestTimestamp() == 0 ? 0 : currentTime - wf.getProcessStats().getLatestTimestamp()));

            returns.addElement(new AmiParameter(
                    "CountSinceReset",
                    wf.getProcessStats().getCountSinceReset()));
        }

        /**
         * A row for a definition that is not loaded: its name, an empty starter and a zero for
         * every counter and time, in the same order as getReturns.
         */
        void fillInOneReturnsEntry(AmiParameterList returns, String procName) {
            // this process definition is not loaded,
            // so it has no execution stats
            returns.addElement(new AmiParameter(
                    "Name", // must match name given in getReturns
                    procName));

            returns.addElement(new AmiParameter(
                    "Starter",
                    ""));

            returns.addElement(new AmiParameter("Created", 0L));
            returns.addElement(new AmiParameter("Suspended", 0L));
            returns.addElement(new AmiParameter("Swapped", 0L));
            returns.addElement(new AmiParameter("Queued", 0L));
            returns.addElement(new AmiParameter("Aborted", 0L));
            returns.addElement(new AmiParameter("Completed", 0L));
            returns.addElement(new AmiParameter("Checkpointed", 0L));
            returns.addElement(new AmiParameter("TotalExecution", 0L));
            returns.addElement(new AmiParameter("AverageExecution", 0L));
            returns.addElement(new AmiParameter("TotalElapsed", 0L));
            returns.addElement(new AmiParameter("AverageElapsed", 0L));
            returns.addElement(new AmiParameter("MinElapsed", 0L));
            returns.addElement(new AmiParameter("MaxElapsed", 0L));
            returns.addElement(new AmiParameter("MinExecution", 0L));
            returns.addElement(new AmiParameter("MaxExecution", 0L));

            returns.addElement(new AmiParameter(
                    "MostRecentExecutionTime",
                    0L));
            returns.addElement(new AmiParameter(
                    "MostRecentElapsedTime",
                    0L));
            returns.addElement(new AmiParameter(
                    "TimeSinceLastUpdate",
                    0L));
            returns.addElement(new AmiParameter(
                    "CountSinceReset",
                    0L));
        }

        /**
         * Constructs the parameter list containing performance info
         * for each process definition.
         *
         * @param inParams list of arguments given by the user.
         *                 this method does not accept any arguments.
         * @return list of parameters containing process definition info.
         * @throws AmiException
         */
        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;

            try {

                values = new AmiParameterList();

                // Get the loaded process definitions out of the loader.
                WorkflowLoader loader = _pool.getWorkflowLoader();

                // Read once so that every loaded definition's TimeSinceLastUpdate uses the same
                // reference time.
                long currentTime = System.currentTimeMillis();

                // Loaded workflows come first, each filled from its own statistics.
                Iterator iterator = loader.getWorkflows();
                while (iterator.hasNext()) {
                    Workflow wf = (Workflow) iterator.next();
                    //Fill in regular process definitions
                    fillInOneReturnsEntry(values, wf, currentTime);
                }

                // The pool's not-loaded list supplies only names, so these rows use the
                // zero-filled overload.
                iterator = _pool.getNotLoadedList().iterator();
                while (iterator.hasNext()) {
                    String procName = (String) iterator.next();
                    //Fill in process definitions that are not loaded
                    fillInOneReturnsEntry(values, procName);
                }

            } catch (Exception e) {
                throw new AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }


    /**
     * Returns process definition information (only static information
     * given at design-time).
     */
    class GetStaticActivityInfoMethod extends AmiMethod {

        /**
         * Constructs a <code>GetStaticActivityInfo</code> with default
         * information.
         */
        GetStaticActivityInfoMethod() {
            // Lists the design-time activities of one process definition, walking into nested
            // groups.
            super("GetStaticActivityInfo",
                    "Gets the design-time activity information for all activities in a given process definition",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        /**
         * Gets the list of parameters that this method accepts.
         *
         * @return parameter list containing the name of process
         *         definition that activities should be retrieved from.
         */
        public AmiParameterList getArguments() {
            // The single argument is the process definition name, read back by position in
            // onInvoke.
            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "ProcessDefinition",
                    "Name of process definition",
                    "")); // name, description, default

            return args;
        }

        /**
         * Gets the list of parameters that should be returned.
         *
         * @return parameter list containing the activity name and class.
         */
        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();

            returns.addElement(new AmiParameter(
                    "Name",
                    "Activity name",
                    "")); // name, description, default
            returns.addElement(new AmiParameter(
                    "Type",
                    "Activity type",
                    "")); // name, description, default

            return returns;
        }

        /**
         * Rows are keyed by the path-qualified activity name.
         */
        public String[] getIndexName() {
            return new String[]{"Name"};
        }

        /**
         * Prefixes the activity name with the slash-joined path of enclosing groups. For example,
         * path "Loop" and activity "Log" give "Loop/Log", and a top-level "Log" with path "" stays
         * "Log".
         */
        void fillInOneReturnsEntry(AmiParameterList returns, ActivityDefinition act, String parentGroupPath) {
            // Concatenate parent group name (if any) with activity name

            String activityName = null;
            if (act != null) {
                if (parentGroupPath.equals("")) {
                    activityName = act.getName();
                } else {
                    activityName = parentGroupPath + "/" + act.getName();
                }
            }

            returns.addElement(new AmiParameter(
                    "Name", // must match name given in getReturns
                    activityName));

            returns.addElement(new AmiParameter(
                    "Type", // must match name given in getReturns
                    act.getClassName()));
        }

        /**
         * A depth-first walk in which each group's own row is added before its children's rows.
         * For example, group "Outer" containing group "Inner" containing "Log" yields Outer,
         * Outer/Inner and Outer/Inner/Log, in that order.
         */
        void fillInReturnsForGroup(AmiParameterList values, GroupDefinition group, String parentGroupPath) {
            // Fill in activity info for each activity in this group

            for (int i = 0; i < group.activityCount(); i++) {

                ActivityDefinition act = group.getActivity(i);

                fillInOneReturnsEntry(values, act, parentGroupPath);

                // If activity is a group, get its group path
                if (act instanceof GroupDefinition) {
                    String thisGroupPath;
                    if (parentGroupPath.equals("")) {
                        thisGroupPath = act.getName();
                    } else {
                        thisGroupPath = parentGroupPath + "/" + act.getName();
                    }

                    // Recursively fill in information for activities in subgroup
                    fillInReturnsForGroup(values, (GroupDefinition) act, thisGroupPath);
                }
            }

        }

        /**
         * Builds the static activity information for each activity for
         * the user specified process definition.
         *
         * @param inParams list of parameters passed in by the user.
         *                 this method accepts one argument: the
         *                 process definition name.
         * @return list of parameter containing activity information
         *         in the specified process definition.
         * @throws AmiException
         */
        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;

            try {
                // parse the input params
                // we expect only one param, namely, the process definition name
                AmiParameter param = (AmiParameter) inParams.elementAt(0);
                // A missing first parameter makes elementAt throw, and that exception is turned
                // into AmiException 5003 like the others.
                String processDefName = (String) param.getValue();

                // A null or empty name is rejected with a message instead of being looked up.
                if (processDefName == null || processDefName.length() < 1) {
                    throw new Exception("No process definition specified");
                }

                values = new AmiParameterList();

                // The model is passed as the root group of the walk, with an empty path, so
                // top-level activities get no prefix.
                ProcessModel model = Engine.getModel(processDefName);

                // Recursively add activities and subprocess info
                fillInReturnsForGroup(values, model, "");


            } catch (Exception e) {
                throw new AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }


    /**
     * Implements the GetProcesses AMI method
     * <p>
     * This method returns information about running processes.
     * <p>
     * Acceptable filters: Id, Name, EarliestStartTime, MinimumDuration
     * and MainProcessName.
     */
    class GetProcessesMethod extends AmiMethod {

        /**
         * Shared name strings, so that argument parsing, the descriptors and the filled rows all
         * use identical spellings.
         */
        String Id = "Id";
        String Name = "Name";
        String TrackingId = "TrackingId";
        String CustomId = "CustomId";
        String Status = "Status";
        String StartTime = "StartTime";
        String Duration = "Duration";
        String MainProcessName = "MainProcessName";
        String CurrentActivityName = "CurrentActivityName";
        String StarterName = "StarterName";
        String SubProcessName = "SubProcessName";

        //Arguments related to filtering or pattern matching
        String EarliestStartTime = "EarliestStartTime";
        /**
         * MinimumDuration and EarliestStartTime are matched by name in constructProcessFilter and
         * converted with getAsLong.
         */
        String MinimumDuration = "MinimumDuration";

        /**
         * Constructs a <code>GetProcessesMethod</code>
         * with a defulat set of information.
         */
        GetProcessesMethod() {
            super("GetProcesses",
                    "Gets information about active process instances",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        /**
         * Get the list of paramters that can be used to filter
         * the returned list. Arguments are not required.
         * <p>
         * The filter parameters are <code>Id</code>, <code>Name</code>,
         * <code>EarliestStartTime</code>, <code>MinimumDuration</code>,
         * and <code>MainProcessName</code>.
         *
         * @return list of filters that can be applied when
         *         retrieving the active processes.
         */
        public AmiParameterList getArguments() {
            // Five optional filter arguments. Id has a long default while the two time filters
            // have int defaults; getAsLong accepts either type.
            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    Id,
                    "Process identifier",
                    0L));
            args.addElement(new AmiParameter(
                    Name,
                    "Process name",
                    "")); // name, description, default

            // note the explicit listing of the "Filtering Parameters".

            args.addElement(new AmiParameter(
                    EarliestStartTime,
                    "Earliest time at which the process started (milliseconds)",
                    0));

            args.addElement(new AmiParameter(
                    MinimumDuration,
                    "Minimum elapsed wall-clock time since the process started (milliseconds)",
                    0));

            args.addElement(new AmiParameter(
                    MainProcessName,
                    "Name of the main Process Definition",
                    ""));

            return args;
        }

        /**
         * Returns the parameter list containing the desired information.
         * The information returned is <code>id</code>, <code>name</code>,
         * <code>trackingId</code>, <code>customId</code>, <code>status</code>,
         * <code>startTime</code>, <code>duration</code>, <code>mainProcessName</code>,
         * <code>currentActivityName</code>, <code>starterName</code>,
         * <code>subProcessName</code>.
         *
         * @return parameter list containing the desired information.
         */
        public AmiParameterList getReturns() {
            // Eleven columns. fillInOneReturnsEntry must add them with the same names in the same
            // order.
            AmiParameterList returns = new AmiParameterList();

            returns.addElement(new AmiParameter(
                    Id, // must match name given in getReturns
                    "Process identifier",
                    0L)); // name, description, default
            returns.addElement(new AmiParameter(
                    Name,
                    "Process name",
                    "")); // name, description, default
            returns.addElement(new AmiParameter(
                    TrackingId,
                    "Tracking Id",
                    "")); // name, description, default
            returns.addElement(new AmiParameter(
                    CustomId,
                    "Custom Id",
                    "")); // name, description, default
            returns.addElement(new AmiParameter(
                    Status,
                    "Status",
                    "")); // name, description, default
            returns.addElement(new AmiParameter(
                    StartTime,
                    "Time at which the process started (milliseconds)",
                    0L)); // name, description, default

            returns.addElement(new AmiParameter(
                    Duration,
                    "Elapsed wall-clock time since the process started (milliseonds)",
                    0L)); // name, description, default

            returns.addElement(new AmiParameter(
                    MainProcessName,
                    "Name of the main Process Definition",
                    "")); // name, description, default

            returns.addElement(new AmiParameter(
                    CurrentActivityName,
                    "Name of activity currently being executed by the process",
                    "")); // name, description, default

            returns.addElement(new AmiParameter(
                    StarterName,
                    "Name of Process Starter that started this process instance",
                    "")); // name, description, default

            returns.addElement(new AmiParameter(
                    SubProcessName,
                    "Name of SubProcess Definition",
                    "")); // name, description, default
            return returns;
        }

        /**
         * A process's identifier is unique and is used as the index.
         *
         * @return array of unique identifiers
         */
        public String[] getIndexName() {
            // Process ids are unique, so Id alone identifies a row.
            return new String[]{
                    Id
            };
        }

        /**
         * This method is called from onInvoke.
         *
         * @param returns the list of returns.
         * @param stats   takes the job stats of the job.
         */
        void fillInOneReturnsEntry(AmiParameterList returns, JobStats stats) {
            // should match the list in getReturns.

            returns.addElement(new AmiParameter(
                    Id, // must match name given in getReturns
                    stats.id));
            // Each nullable string field goes through ensureNonNull, so a missing value appears as
            // "" rather than null.
            returns.addElement(new AmiParameter(
                    Name,
                    ensureNonNull(stats.name)));
            returns.addElement(new AmiParameter(
                    TrackingId,
                    ensureNonNull(stats.trackingId)));
            returns.addElement(new AmiParameter(
                    CustomId,
                    ensureNonNull(stats.customId)));
            returns.addElement(new AmiParameter(
                    Status,
                    ensureNonNull(stats.status)));
            returns.addElement(new AmiParameter(
                    StartTime,
                    stats.startTime));

            // Computed at fill time by the static getDuration, as now minus the job's start time.
            returns.addElement(new AmiParameter(
                    Duration,
                    getDuration(stats)));

            returns.addElement(new AmiParameter(
                    MainProcessName,
                    ensureNonNull(stats.processDef)));
            returns.addElement(new AmiParameter(
                    CurrentActivityName,
                    ensureNonNull(stats.currentActivity)));
            returns.addElement(new AmiParameter(
                    StarterName,
                    ensureNonNull(stats.starter)));
            returns.addElement(new AmiParameter(
                    SubProcessName,
                    ensureNonNull(stats.calledProcessDef)));
        }

        /**
         * Returns a process filter containing the filter arguments
         * specified by the user. The process filter can then be applied
         * when querying all the running processes.  The filter arguments
         * include  id, name, earliest start time, minimum duration,
         * and the main process name.
         *
         * @param args the arguments specified by the user.
         * @return a process filter containing the filter arguments
         *         specified by the user.
         */
        ProcessFilter constructProcessFilter(AmiParameterList args) {
            // Builds a ProcessFilter from the argument list, matching arguments by name.
            ProcessFilter filter = new ProcessFilter();

            Enumeration enumeration = args.elements();

            // The count is the number of parameters received, not the number with non-default
            // values. fillInActiveJobs relies on it for its single-id shortcut.
            filter.setFilterCount(args.size());

            // Take the user's input params and set the filtering attributes accordingly
            while (enumeration.hasMoreElements()) {
                AmiParameter arg = (AmiParameter) enumeration.nextElement();
                String name = arg.getName();

                // Names are matched exactly. An unrecognised name is only written to the debug
                // trace and has no effect on filtering.
                if (name.equals(Id)) {
                    // getAsLong accepts a Long or an Integer value. Any other type becomes 0.
                    filter.setProcessId(getAsLong(arg.getValue()));
                } else if (name.equals(Name)) {
                    filter.setProcessName((String) arg.getValue());
                } else if (name.equals(EarliestStartTime)) {
                    filter.setEarliestStartTimeSpec(getAsLong(arg.getValue()));
                } else if (name.equals(MinimumDuration)) {
                    filter.setMinDurationSpec(getAsLong(arg.getValue()));
                } else if (name.equals(MainProcessName)) {
                    filter.setProcessDefinitionName((String) arg.getValue());
                } else {
                    if (debug()) {
                        debug("not setting unknown attribute "
                                + arg.getName());
                    }
                }
            }

            return filter;
        }

        /**
         * Gathers the statistics about all the active processes.
         *
         * @param inParams list of arguments specified by the user
         *                 for filter purposes. The filter parameters
         *                 are <code>Id</code>, <code>Name</code>,
         *                 <code>EarliestStartTime</code>,
         *                 <code>MinimumDuration</code>,
         *                 and <code>MainProcessName</code>.
         * @return parameter list containing statistical information
         *         about each process.
         * @throws AmiException
         */
        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            // Put filter specs in ProcessFilter object
            ProcessFilter filter = constructProcessFilter(inParams);

            // The filter is built before the try block, so errors while parsing arguments are not
            // wrapped in AmiException.
            AmiParameterList values = null;

            // Get active processes

            try {
                values = new AmiParameterList();
                fillInActiveJobs(filter, values);

            } catch (Exception e) {
                throw new AmiException(5003,
                        e.getMessage());
            }

            return values;
        }

        void fillInCompletedJobs(AmiParameterList values)
                throws AmiException {
            throw new AmiException(5003, "Get completed processes not implemented yet");
        }

        void fillInActiveJobs(ProcessFilter filter, AmiParameterList values) {
            // We can speed things up if the only filter attribute set is process id
            if (filter.getFilterCount() == 1 && filter.isSet(filter.processId)) {
                // Taken when exactly one parameter arrived and the filter reports its process id
                // as set; a single pool lookup replaces the full scan. An unknown id gives null
                // stats and therefore an empty result.
                JobStats stat = _pool.getJobStats(filter.processId);

                if (stat != null) {
                    fillInOneReturnsEntry(values, stat);
                }
            } else // Just go through active jobs
            {
                // Otherwise every current job's statistics are checked, and only those the filter
                // matches become rows.
                JobStats[] stats = _pool.getJobStats();

                for (int i = 0; i < stats.length; i++) {
                    if (filter.matches(stats[i])) {
                        fillInOneReturnsEntry(values, stats[i]);
                    }
                }
            }
        }

    }

    /**
     * Class for getting process exceptions
     */
    class GetProcessExceptionsMethod extends AmiMethod {
        /**
         * Seq and Id together form the row index.
         */
        final static String Seq = "Seq";
        final static String Id = "Id";

        GetProcessExceptionsMethod() {
            // The method is announced under the name "GetProcessesExceptions".
            super("GetProcessesExceptions",
                    "Gets most recent errors reported by a process",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        /**
         * One optional Id. When it is 0 or absent, onInvoke reports exceptions for every job.
         */
        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "Id",
                    "Process identifier",
                    0L));

            return args;
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();

            returns.addElement(new AmiParameter(
                    Seq,
                    "Sequence number with most recent first",
                    0));
            returns.addElement(new AmiParameter(
                    Id, // must match name given in getReturns
                    "Process identifier",
                    0L));
            returns.addElement(new AmiParameter(
                    "Message",
                    "Exception message",
                    ""));
            returns.addElement(new AmiParameter(
                    "StackTrace",
                    "Exception stack trace",
                    ""));
            returns.addElement(new AmiParameter(
                    "ExceptionClass",
                    "Exception class name",
                    ""));
            returns.addElement(new AmiParameter(
                    "ProcessStack",
                    "Process stack at exception",
                    ""));
            returns.addElement(new AmiParameter(
                    "TrackingId",
                    "Tracking Id",
                    ""));
            returns.addElement(new AmiParameter(
                    "ProcessDef",
                    "Process name from process stack",
                    ""));
            returns.addElement(new AmiParameter(
                    "State",
                    "Process state",
                    ""));

            return returns;
        }

        /**
         * Seq restarts at 1 for each job, so Id is needed as well to keep rows from different jobs
         * distinct.
         */
        public String[] getIndexName() {
            return new String[]{
                    Seq, Id
            };
        }

        /**
         * Builds one row from one error report node and the id of the job that produced it.
         */
        void fillInOneReturnsEntry(AmiParameterList returns, int line,
                                   int seq, XiNode errorReport,
                                   long processId) {
            // should match the list in getReturns.

            returns.addElement(new AmiParameter(
                    Seq, // must match name given in getReturns
                    seq));
            returns.addElement(new AmiParameter(
                    Id, // must match name given in getReturns
                    processId));


            // Each part defaults to "", so a report without a given child shows an empty string
            // for it.
            String message = "";
            String stackTrace = "";
            String exceptionClass = "";
            String processStack = "";

            if (errorReport != null) {
                // skip over "report" element
                errorReport = XiChild.getFirstChild(errorReport);
            }

            // Each child is looked up by an Engine element-name constant. A missing child leaves
            // that field at its default.
            if (errorReport != null) {
                // any of these children may be missing

                XiNode reportChild = XiChild.getChild(errorReport, Engine.MESSAGE);
                if (reportChild != null) {
                    message = reportChild.getStringValue();
                }
                reportChild = XiChild.getChild(errorReport, Engine.STACK_TRACE);

                if (reportChild != null) {
                    stackTrace = reportChild.getStringValue();
                }

                reportChild = XiChild.getChild(errorReport, Engine.CLASS_NAME_ELEMENT);

                if (reportChild != null) {
                    exceptionClass = reportChild.getStringValue();
                }
                reportChild = XiChild.getChild(errorReport, Engine.PROCESS_STACK_NAME_ELEMENT);

                if (reportChild != null) {
                    processStack = reportChild.getStringValue();
                }
            }

            returns.addElement(new AmiParameter(
                    "Message", // must match name given in getReturns
                    message));
            returns.addElement(new AmiParameter(
                    "StackTrace", // must match name given in getReturns
                    stackTrace));
            returns.addElement(new AmiParameter(
                    "ExceptionClass", // must match name given in getReturns
                    exceptionClass));
            returns.addElement(new AmiParameter(
                    "ProcessStack", // must match name given in getReturns
                    processStack));

            // get the job stats and report some things
            JobStats jobStats = _pool.getJobStats(processId);
            // The tracking id and state are taken from the job's current statistics, not from the
            // error report.
            returns.addElement(new AmiParameter("TrackingId", jobStats.trackingId));

            // take the part of the process stack after the last '>'
            int index = processStack.lastIndexOf('>');
            // The definition name is the part of the process stack after its last '>'. With no '>'
            // the whole stack is used.
            String procName;
            if (index < 0) {
                procName = processStack; // just what we got
            } else {
                procName = processStack.substring(index + 1);
            }
            index = procName.indexOf(".process");

            if (index > -1) {
                // The offsets 8, 9 and 14 are the lengths of ".process", ".formflow" and
                // ".orchestration", so the suffix is kept. For example,
                // "Main.process>sub/Child.process/Log" becomes "sub/Child.process/Log" and then
                // "sub/Child.process".
                procName = procName.substring(0, index + 8);
            } else {
                index = procName.indexOf(".formflow");
                if (index > -1) {
                    procName = procName.substring(0, index + 9);
                } else {
                    index = procName.indexOf(".orchestration");
                    if (index > -1) {
                        procName = procName.substring(0, index + 14);
                    }
                }
            }
            returns.addElement(new AmiParameter("ProcessDef", procName));
            returns.addElement(new AmiParameter("State", jobStats.status));
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            // optional first param is the process id; 0 means all processes

            AmiParameterList values;

            try {
                values = new AmiParameterList();

                // A one-element array lets a single requested id and the pool's full id list share
                // the same loop.
                long[] ids = new long[1];

                if (inParams.size() > 0) {
                    AmiParameter param = (AmiParameter) inParams.elementAt(0);
                    ids[0] = getAsLong(param.getValue());
                } else {
                    ids[0] = 0;
                }

                // An id of 0, whether given or defaulted, expands to every job id in the pool.
                if (ids[0] == 0) {
                    ids = _pool.getJobIds();
                }

                // Incremented once per row across all jobs and passed to the fill method,
                // independently of Seq.
                int line = 1; //line of info

                // The null check covers a pool with no jobs, where getJobIds may return null.
                for (int j = 0; ids != null && j < ids.length; j++) {
                    XiNode[] exceptions = _pool.getJobExceptions(ids[j]);

                    if (exceptions != null) {
                        for (int i = 0; i < exceptions.length; i++) {
                            // Seq is the exception's position in the job's array plus one, so the
                            // first array element is Seq 1. Whether that is the most recent
                            // depends on the order getJobExceptions returns.
                            fillInOneReturnsEntry(values, line++, i + 1, exceptions[i], ids[j]);
                        }
                    }
                }
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    /**
     * Returns info about all activities
     * <p>
     * The method GetActivities returns a parameter list containing
     * performance information about a particular process definition.
     */
    class GetActivitiesMethod extends AmiMethod {

        final static String Name = "Name";
        final static String ProcessDefName = "ProcessDefName";

        /**
         * Constructs a <code>GetActivitiesMethods</code> with
         * a default set of information.
         */
        GetActivitiesMethod() {
            // Reports per-activity statistics for one process definition, or for all loaded
            // definitions when no name is given.
            super("GetActivities",
                    "Gets information about activities executed for a given process definition.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        /**
         * Returns the parameter containing the process definition
         * name that we want to retrive performance info for.
         * <p>
         * This method expects one parameter - the process definition name.
         *
         * @return parameter list of parameters given by the user.
         */
        public AmiParameterList getArguments() {
            // A single optional definition name, read back by position.
            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "ProcessDefinition",
                    "Name of process definition",
                    "")); // name, description, default

            return args;
        }


        /**
         * Return the information provided by an activity.  The information
         * includes the process definiton name, the activity name, the name
         * of the class that implements the activity, the number of times
         * this activity has been executed by the engine, the total elapsed
         * and execution wall-clock times used by all the calls of this activity,
         * the number of times the activity has returned an error, the status
         * of the most recent execution of this activity, whether tracing is
         * enabled for this activity, the minimum and maximum elapsed and
         * execution times, and the most recent elapsed and execution times.
         *
         * @return parameter list that contains the information
         *         returned by an activity
         */
        public AmiParameterList getReturns() {
            // Eighteen columns. fillInOneReturnsEntry adds them with the same names in the same
            // order.
            AmiParameterList returns = new AmiParameterList();

            returns.addElement(new AmiParameter(
                    "ProcessDefName",
                    "Process Definition Name",
                    "")); // name, description, default
            returns.addElement(new AmiParameter(
                    "Name",
                    "Activity Name",
                    "")); // name, description, default
            returns.addElement(new AmiParameter(
                    "ActivityClass",
                    "Name of class that implements this activity",
                    "")); // name, description, default
            returns.addElement(new AmiParameter(
                    "ExecutionCount",
                    "Number of times this activity has been executed by this engine",
                    0L)); // name, description, default
            returns.addElement(new AmiParameter(
                    "ElapsedTime",
                    "Total wall-clock time used by all calls of this activity (milliseconds). Includes waiting time for Sleep, Call process, and Wait activities.",
                    0L)); // name, description, default
            returns.addElement(new AmiParameter(
                    "ExecutionTime",
                    "Total wall-clock time used by all calls of this activity (milliseconds). Does not include waiting time for Sleep, Call process, and Wait activities.",
                    0L)); // name, description, default


            returns.addElement(new AmiParameter(
                    "ErrorCount",
                    "Number of times this activity has returned an error",
                    0L)); // name, description, default
            returns.addElement(new AmiParameter(
                    "LastReturnCode",
                    "Status returned by most recent execution of this activity (OK, ERROR, DEAD, or DEBUG)",
                    "")); // name, description, default
            returns.addElement(new AmiParameter(
                    "Tracing",
                    "True if tracing is enabled for this activity",
                    false));

            returns.addElement(new AmiParameter(
                    "MinElapsedTime",
                    "Minimum value of ElaspedTime (milliseconds).",
                    0L)); // name, description, default
            returns.addElement(new AmiParameter(
                    "MaxElapsedTime",
                    "Maximum value of ElapsedTime (milliseconds).",
                    0L)); // name, description, default
            returns.addElement(new AmiParameter(
                    "MinExecutionTime",
                    "Minimum value of ExecutionTime (milliseconds).",
                    0L)); // name, description, default
            returns.addElement(new AmiParameter(
                    "MaxExecutionTime",
                    "Maximum value of ExecutionTime (milliseconds).",
                    0L)); // name, description, default

            returns.addElement(new AmiParameter(
                    "MostRecentElapsedTime",
                    "Most recent ElapsedTime (milliseconds).",
                    0L));
            returns.addElement(new AmiParameter(
                    "MostRecentExecutionTime",
                    "Most recent ExecutionTime (milliseconds).",
                    0L));
            returns.addElement(new AmiParameter(
                    "TimeSinceLastUpdate",
                    "Time (milliseconds) since most recent values updated.",
                    0L));
            returns.addElement(new AmiParameter(
                    "CalledProcessDefs",
                    "Names of process definition(s) called by this activity, separated by commas",
                    "")); // name, description, default

            returns.addElement(new AmiParameter(
                    "ExecutionCountSinceReset",
                    "Number of times this activity has been executed since last reset",
                    0L));

            return returns;
        }

        /**
         * Activity names can repeat across definitions, so the definition name is part of the
         * index.
         */
        public String[] getIndexName() {
            return new String[]{
                    ProcessDefName, Name
            };
        }

        /**
         * Builds one row from an ActivityStats entry. timestamp is shared by all rows of one
         * invocation, and processDefName labels the row.
         */
        void fillInOneReturnsEntry(AmiParameterList returns, ActivityStats as, long timestamp,
                                   String processDefName) {
            // should match the list in getReturns.

            returns.addElement(new AmiParameter(
                    "ProcessDefName", // must match name given in getReturns
                    processDefName));
            returns.addElement(new AmiParameter(
                    "Name", // must match name given in getReturns
                    as.getActivityName()));
            returns.addElement(new AmiParameter(
                    "ActivityClass", // must match name given in getReturns
                    as.getActivityClass()));
            returns.addElement(new AmiParameter(
                    "ExecutionCount", // must match name given in getReturns
                    as.getExecutionCount()));

            returns.addElement(new AmiParameter(
                    "ElapsedTime", // must match name given in getReturns
                    as.getElapsedTime()));


            // ExecutionTime is taken from the invoke time and ElapsedTime from the elapsed time.
            returns.addElement(new AmiParameter(
                    "ExecutionTime", // must match name given in getReturns
                    as.getInvokeTime()));


            returns.addElement(new AmiParameter(
                    "ErrorCount", // must match name given in getReturns
                    as.getErrorCount()));
            returns.addElement(new AmiParameter(
                    "LastReturnCode", // must match name given in getReturns
                    as.getLastReturnCode()));
            returns.addElement(new AmiParameter(
                    "Tracing", // must match name given in getReturns
                    as.getTracing()));

            returns.addElement(new AmiParameter(
                    "MinElapsedTime", // must match name given in getReturns
                    as.getMinElapsedTime()));

            returns.addElement(new AmiParameter(
                    "MaxElapsedTime", // must match name given in getReturns
                    as.getMaxElapsedTime()));

            returns.addElement(new AmiParameter(
                    "MinExecutionTime", // must match name given in getReturns
                    as.getMinInvokeTime()));

            returns.addElement(new AmiParameter(
                    "MaxExecutionTime", // must match name given in getReturns
                    as.getMaxInvokeTime()));

            returns.addElement(new AmiParameter(
                    "MostRecentElapsedTime", // must match name given in getReturns
                    as.getLatestElapsedTime()));
            returns.addElement(new AmiParameter(
                    "MostRecentExecutionTime", // must match name given in getReturns
                    as.getLatestInvokeTime()));
            // Uses the same rule as the definition rows: a latest timestamp of 0 reports 0 rather
            // than the full timestamp.
            returns.addElement(new AmiParameter(
                    "TimeSinceLastUpdate",
                    as.getLatestTimestamp() == 0 ? 0L : timestamp - as.getLatestTimestamp()));

            // Joins the called definitions with ", ". For example, two entries A.process and
            // B.process give "A.process, B.process", and none gives "".
            String calledProcessesStr = "";
            if (as != null) {
                Iterator it = as.getCalledProcesses().iterator();
                while (it.hasNext()) {
                    calledProcessesStr += (String) it.next();
                    if (it.hasNext()) {
                        calledProcessesStr += ", ";
                    }
                }
            }

            returns.addElement(new AmiParameter(
                    "CalledProcessDefs", // must match name given in getReturns
                    calledProcessesStr));

            returns.addElement(new AmiParameter(
                    "ExecutionCountSinceReset",
                    as.getExecutionCountSinceReset()));
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            AmiParameterList values = null;

            try {
                values = new AmiParameterList();

                // parse the input params
                // we expect only one param, namely, the process definition name
                String processDefName = null;
                // The name is optional. Without parameters processDefName stays null, which
                // selects every loaded definition.
                if (inParams.size() > 0) {
                    AmiParameter param = (AmiParameter) inParams.elementAt(0);
                    processDefName = (String) param.getValue();
                }

                // Read once so that every row's TimeSinceLastUpdate uses the same reference time.
                long timestamp = System.currentTimeMillis();

                // A null or empty name walks every loaded workflow and looks its activity
                // statistics up by the workflow's name.
                if (processDefName == null || processDefName.length() < 1) {

                    // get stats for all activities in all process defs
                    // from the loader
                    WorkflowLoader loader = _pool.getWorkflowLoader();

                    Iterator iterator = loader.getWorkflows();
                    while (iterator.hasNext()) {
                        Workflow wf = (Workflow) iterator.next();

                        // Get activity statistics for this workflow.
                        ActivityStats[] asArray = _processDefStatsTable.getStatsForAllActivities(wf.getName());
                        // Definitions with no recorded activity statistics return null and
                        // contribute no rows.
                        if (asArray != null) {
                            for (int i = 0; i < asArray.length; i++) {
                                fillInOneReturnsEntry(values, asArray[i], timestamp, wf.getName());
                            }
                        }
                    }
                } else {
                    // get stats for all activities only for the given process def
                    // Note that we don't check here whether the given name corresponds
                    // to a valid process definition.

                    // Get activity statistics for this process def.
                    ActivityStats[] asArray = _processDefStatsTable.getStatsForAllActivities(processDefName);
                    // The same null rule applies to a single named definition.
                    if (asArray != null) {
                        for (int i = 0; i < asArray.length; i++) {
                            fillInOneReturnsEntry(values, asArray[i], timestamp, processDefName);
                        }
                    }
                }
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }


    /**
     * Method to return information about process starters
     */
    class GetProcessStartersMethod extends AmiMethod {

        /**
         * The three selection strings. They serve both as the legal argument choices and as the
         * values compared in fillInProcessStarters.
         */
        String Active = "Active";
        String Inactive = "Inactive";
        String All = "All";
        final static String ProcessDef = "ProcessDef";

        /**
         * Constructs a <code>GetProcessStartersMethod</code> with default
         * information.
         */
        GetProcessStartersMethod() {
            // Reports one row per process starter, filtered by the starter's state.
            super("GetProcessStarters",
                    "Gets information about either active or inactive job creators or both",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        /**
         * Get the parameter list containing information about
         * process stareters and their status.
         * <p>
         * The arguement of this method can be active, inactive,
         * or all.
         *
         * @return parameter list containing the information
         *         for the process starters.
         */
        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();

            AmiParameter arg =
                    new AmiParameter("ActiveOrInactive",
                            "Specify Active to get info about active job creators, or Inactive to get info about inactive job creators.",
                            "");
            String[] choices = {All, Active, Inactive};
            // Offers All, Active and Inactive as the legal choices for the single argument.
            arg.setLegalChoices(choices);
            args.addElement(arg);
            return args;
        }

        /**
         * Returns information about process starters
         * from a given process definition.
         * <p>
         * The information includes if the process starter
         * is inactive, active, or flow-controlled, the creation
         * rate for the process starter. The creation rate is defined
         * as the number of processes created during an hour.
         *
         * @return parameter list containing the information
         *         for the process starters.
         */
        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();

            // The descriptor is built by calling the fill method with null, so every getter
            // returns its empty default and the declared names and order cannot drift from the
            // invoke path.
            fillInOneReturnsEntry(returns, null);

            return returns;
        }

        /**
         * Rows are keyed by the owning definition name.
         */
        public String[] getIndexName() {
            return new String[]{
                    ProcessDef
            };
        }

        /**
         * Adds eleven columns, each with its description and a value from the null-safe getters
         * below.
         */
        void fillInOneReturnsEntry(AmiParameterList returns, JobCreator ps) {
            returns.addElement(new AmiParameter(
                    "ProcessDef",  // must match name given in getReturns
                    "Process definition that contains this process starter",
                    getProcessDef(ps)));

            returns.addElement(new AmiParameter(
                    "Name", // must match name given in getReturns
                    "Process starter name",
                    getName(ps)));

            returns.addElement(new AmiParameter(
                    "Status", // must match name given in getReturns
                    "Status: INACTIVE, ACTIVE, or FLOW-CONTROLLED",
                    getStatus(ps)));

            returns.addElement(new AmiParameter(
                    "Created",
                    "Number of processes created",
                    getCreated(ps)));

            returns.addElement(new AmiParameter(
                    "CreationRate",
                    "Rate of process creation (processes/hour)",
                    getCreationRate(ps)));

            returns.addElement(new AmiParameter(
                    "Running",
                    "Number of processes currently running",
                    getRunning(ps)));

            returns.addElement(new AmiParameter(
                    "Completed",
                    "Number of processes completed",
                    getCompleted(ps)));

            returns.addElement(new AmiParameter(
                    "Start time",
                    "Time at which the process starter started (milliseconds)",
                    getStartTime(ps)));

            returns.addElement(new AmiParameter(
                    "Duration",
                    "Elapsed wall-clock time since the process starter started (milliseconds)",
                    getDuration(ps)));

            returns.addElement(new AmiParameter(
                    "Checkpointed Start",
                    "True if checkpoint and confirm is enabled",
                    getCheckpointedStart(ps)));

            returns.addElement(new AmiParameter(
                    "Tracing",
                    "True if tracing is enabled for process starter",
                    getTracing(ps)));
        }


        /**
         * Each getter returns "", 0 or false for a null starter, which is what makes the
         * null-based descriptor possible.
         */
        String getProcessDef(JobCreator ps) {
            return ps == null ? "" : ps.getName();
        }

        String getName(JobCreator ps) {
            return ps == null ? "" : ps.getStarterActivityName();
        }

        String getStatus(JobCreator ps) {
            return ps == null ? "" : ps.getStateAsString();
        }

        int getCreated(JobCreator ps) {
            return ps == null ? 0 : ps.getCreated();
        }

        int getCreationRate(JobCreator ps) {
            return ps == null ? 0 : ps.getJobCreationRate();
        }

        int getRunning(JobCreator ps) {
            return ps == null ? 0 : ps.getJobsRunning();
        }

        int getCompleted(JobCreator ps) {
            return ps == null ? 0 : ps.getCompleted();
        }

        /**
         * Formatted with the default locale's date-time format, so the Start time column is text
         * rather than a number of milliseconds.
         */
        String getStartTime(JobCreator ps) {
            if (ps == null) {
                return "";
            }

            Date start = new Date(ps.getStartTime());
            return DateFormat.getDateTimeInstance().format(start);
        }

        boolean getCheckpointedStart(JobCreator ps) {
            return ps == null ? false : ps.getCheckpointedStart();
        }

        boolean getTracing(JobCreator ps) {
            return ps == null ? false : ps.isTracing();
        }

        /**
         * Retrieves from the engine information about
         * process starters and puts it into the returned
         * paramter list. The information depends the arguement
         * passed by the user.
         *
         * @param inParams list of parameters passed in by the user.
         *                 <p>
         *                 This method can take one argument which is
         *                 whether to return info about inactive starters,
         *                 active starters, or all of the starters.
         * @return parameter list containing information about
         *         the process staters.
         * @throws AmiException
         */
        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            // parse the input as active or inactive
            String activeOrInactive = All;

            // check to see if one was given
            if (inParams != null && inParams.size() > 0) {
                // A supplied value is used as given. fillInProcessStarters treats any value other
                // than Active or Inactive as All.
                AmiParameter param = (AmiParameter) inParams.elementAt(0);
                activeOrInactive = (String) param.getValue();
            }

            AmiParameterList values = null;
            try {
                values = new AmiParameterList();
                fillInProcessStarters(values, activeOrInactive);

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }
            return values;
        }

        void fillInProcessStarters(AmiParameterList values, String stateToFind)
                throws AmiException {

            // "Inactive" clears findActive and "Active" clears findInactive. Any other string,
            // including "All" or "", keeps both. For example, "Active" selects starters whose
            // state is ACTIVE or FLOW_CONTROLLED.
            boolean findInactive = true;
            boolean findActive = true;

            if (stateToFind.equals(Inactive)) {
                findActive = false;
            } else if (stateToFind.equals(Active)) {
                findInactive = false;
            }

            // The starters are read from the pool at invoke time, and each one is tested against
            // the selected states.
            Enumeration enumeration = _pool.getProcessStarters();
            while (enumeration.hasMoreElements()) {
                JobCreator ps = (JobCreator) enumeration.nextElement();

                // state 0 is inactive; states 1 and 2 count as active
                if ((findInactive && ps.getState() == JobCreator.INACTIVE) ||
                        (findActive && ps.getState() == JobCreator.FLOW_CONTROLLED) ||
                        (findActive && ps.getState() == JobCreator.ACTIVE)) {
                    fillInOneReturnsEntry(values, ps);
                }
            }
        }
    }

    /**
     * Class to represent suspending all processes and process
     * starters from a given process definition.
     */
    class SuspendAllMethod extends SuspendResumeAllBase {

        SuspendAllMethod() {
            // Suspends starters, processes or both, optionally limited to one definition.
            super("SuspendAll",
                    "Suspends all process starters and/or all processes,",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        String getInputDescription() {
            return "Specifies whether to suspend all process starters, all processes, or both";
        }

        /**
         * With a name, the starter must exist before suspendJC is called for it. With an empty
         * name, every starter is suspended.
         */
        void actionForAllProcessStarters(String procDefnName) throws Exception {
            if (debug()) {
                debug("suspending all process starters, " + procDefnName);
            }
            if (procDefnName.length() > 0) {
                // make sure we have one
                if (_pool.findProcessStarter(procDefnName) == null) {
                    throw (new Exception("Can not find process starter for '"
                            + procDefnName + "'"));
                }
                _pool.suspendJC(procDefnName, null);
            } else {
                _pool.suspendAllStarters();
            }

        }

        /**
         * With a name, the workflow must exist, and suspendJob is called with a null job argument
         * and the definition name. With an empty name, both arguments are null.
         */
        void actionForAllProcesses(String procDefnName) throws Exception {
            if (debug()) {
                debug("suspending all processes, " + procDefnName);
            }
            if (procDefnName.length() > 0) {
                // make sure we have one
                if (_pool.getWorkflow(procDefnName) == null) {
                    throw (new Exception(
                            "Can not find process definition '"
                                    + procDefnName + "'"));
                }
                _pool.suspendJob(null, procDefnName);
            } else {
                _pool.suspendJob(null, null);
            }
        }

    }

    /**
     * Resumes all suspended processes and process starters
     * from a given process definition.
     */
    class ResumeAllMethod extends SuspendResumeAllBase {

        ResumeAllMethod() {
            // Resumes starters, processes or both, the same way SuspendAllMethod suspends them.
            super("ResumeAll",
                    "Resumes all process starters and/or all processes,",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        String getInputDescription() {
            return "Specifies whether to resume all process starters, all processes, or both";
        }

        /**
         * Checks the named starter exactly as the suspend variant does, then calls resumeJC, or
         * resumeAllStarters for an empty name.
         */
        void actionForAllProcessStarters(String procDefnName) throws Exception {
            if (debug()) {
                debug("resuming all process starters, " + procDefnName);
            }
            if (procDefnName.length() > 0) {
                // make sure we have one
                if (_pool.findProcessStarter(procDefnName) == null) {
                    throw (new Exception("Can not find process starter for '"
                            + procDefnName + "'"));
                }
                _pool.resumeJC(procDefnName, null);
            } else {
                _pool.resumeAllStarters();
            }

        }

        /**
         * Checks the named workflow exactly as the suspend variant does, then calls resumeJob with
         * a null job argument.
         */
        void actionForAllProcesses(String procDefnName) throws Exception {
            if (debug()) {
                debug("resuming all processes, " + procDefnName);
            }
            if (procDefnName.length() > 0) {
                // make sure we have one
                if (_pool.getWorkflow(procDefnName) == null) {
                    throw (new Exception(
                            "Can not find process definition '"
                                    + procDefnName + "'"));
                }
                _pool.resumeJob(null, procDefnName);
            } else {
                _pool.resumeJob(null, null);
            }
        }

    }

    /**
     * Abstract class to represent all processes and process starters
     * from a given process definition.
     */
    abstract class SuspendResumeAllBase extends AmiMethod {

        /**
         * Shared argument parsing and dispatch for SuspendAll and ResumeAll. Subclasses supply the
         * input description and the two actions.
         */
        public SuspendResumeAllBase(
                String name, String desc, AmiMethodType type) {
            super(name, desc, type);
        }

        abstract String getInputDescription();

        abstract void actionForAllProcessStarters(String procDefnName) throws Exception;

        abstract void actionForAllProcesses(String procDefnName) throws Exception;

        /**
         * Starters are handled before processes. If the starter step throws, the process step is
         * not attempted.
         */
        void actionForAll(String procDefnName) throws Exception {
            actionForAllProcessStarters(procDefnName);
            actionForAllProcesses(procDefnName);
        }

        /**
         * The three strings offered as legal choices for the Action argument, and matched again in
         * doAction.
         */
        String[] getLegalInputChoices() {
            return new String[]{
                    AllProcessStarters, AllProcesses, AllProcessStartersAndProcesses,
            };
        }

        String AllProcessStarters = "AllProcessStarters";
        String AllProcesses = "AllProcesses";
        String AllProcessStartersAndProcesses = "AllProcessStartersAndProcesses";

        /**
         * Builds the list of parameters accepted from a user.
         *
         * @return parameter list of filter parameters.
         */
        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();

            // The first argument is the action. Its legal choices come from getLegalInputChoices.
            AmiParameter arg = new AmiParameter("Action",
                    getInputDescription(),
                    "");

            arg.setLegalChoices(getLegalInputChoices());
            args.addElement(arg);

            // The second argument is the definition name. An empty string applies the action to
            // every definition.
            arg = new AmiParameter("ProcessDefinition",
                    "Perform action only for this process definition. Leave blank to apply action for all process definitions.",
                    "");

            args.addElement(arg);

            return args;
        }


        /**
         * Declared as returning nothing, which matches the null that onInvoke returns.
         */
        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }

        /**
         * Applies the action to the process starters, the processes,
         * or both, of the process definition in <code>procDefnName</code>.
         *
         * @param action       one of the legal input choices
         * @param procDefnName which process definition are we applying
         *                     this procedure to.
         * @throws Exception
         */
        void doAction(String action, String procDefnName) throws Exception {
            // An unrecognised action string raises an exception, which onInvoke reports as
            // AmiException 5003.
            if (debug()) {
                debug("action=" + action + ", procDefnName=" + procDefnName);
            }
            if (action.equals(AllProcessStarters)) {
                actionForAllProcessStarters(procDefnName);
            } else if (action.equals(AllProcesses)) {
                actionForAllProcesses(procDefnName);
            } else if (action.equals(AllProcessStartersAndProcesses)) {
                actionForAll(procDefnName);
            } else {
                throw (new Exception("Unrecognized action " + action));
            }
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            // Arguments are read by position, 0 for the action and 1 for the definition. This
            // happens outside the try block, so a missing argument surfaces as a runtime exception
            // rather than an AmiException.
            AmiParameter param = (AmiParameter) inParams.elementAt(0);
            String action = (String) param.getValue();
            param = (AmiParameter) inParams.elementAt(1);
            String procDefnName = (String) param.getValue();

            try {
                doAction(action, procDefnName);
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return null;
        }
    }

    /**
     * Kills all processes in the given process definition.
     */
    class KillAllProcessesMethod extends AmiMethod {

        KillAllProcessesMethod() {
            // Kills the jobs of one definition, or of every definition when the name is empty.
            super("KillAllProcesses",
                    "Kills all processes,",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        /**
         * Builds the parameter list for this method.
         * It looks for the process definition where the
         * user wants to kill all the processes.
         *
         * @return parameter list containing process definition
         */
        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();

            AmiParameter arg = null;

            arg = new AmiParameter("ProcessDefinition",
                    "Perform action only for this process definition. Leave blank to apply action for all process definitions.",
                    "");

            args.addElement(arg);

            return args;
        }

        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            AmiParameter param = (AmiParameter) inParams.elementAt(0);
            String procDefnName = (String) param.getValue();

            // A non-empty name must match a loaded workflow or the call fails with 5003. An empty
            // name calls killAllJobs with null.
            if (procDefnName.length() > 0) {
                // make sure we have one
                if (_pool.getWorkflow(procDefnName) == null) {
                    throw
                            (new AmiException(5003,
                                    "Can not find process definition '"
                                            + procDefnName + "'"));
                }
                _pool.killAllJobs(procDefnName);
            } else {
                _pool.killAllJobs(null);
            }

            return null;
        }
    }

    /**
     * Class to represent suspending processes
     */
    class SuspendProcessMethod extends SuspendResumeBase {

        SuspendProcessMethod() {
            // Suspends one job. The pool's return value becomes the Status row.
            super("SuspendProcess",
                    "Suspends a specified process",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        String getInputName() {
            return "ProcessNameOrId";
        }

        String getInputDescription() {
            return "Name or Id of the process to suspend";
        }

        /**
         * The target string, a name or an id in text form, goes to suspendJob as its first
         * argument with a null definition.
         */
        String doAction(String processId)
                throws Exception {
            if (debug()) {
                debug("Suspending process " + processId);
            }
            return _pool.suspendJob(processId, null);
        }
    }

    /**
     * Resumes a specified suspended process.
     */
    class ResumeProcessMethod extends SuspendResumeBase {

        ResumeProcessMethod() {
            // Resumes one job. The pool's return value becomes the Status row.
            super("ResumeProcess",
                    "Resumes a specified suspended process",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        String getInputName() {
            return "ProcessNameOrId";
        }

        String getInputDescription() {
            return "Name or Id of the process to resume";
        }

        String doAction(String processId)
                throws Exception {
            if (debug()) {
                debug("Resuming process " + processId);
            }
            // Mirrors the suspend call, with the target as the first argument and a null
            // definition.
            return _pool.resumeJob(processId, null);
        }
    }

    /**
     * Kills a specified process.
     */
    class KillProcessMethod extends SuspendResumeBase {

        KillProcessMethod() {
            // Kills one job. killJob's return value becomes the Status row.
            super("KillProcess",
                    "Kills a specified process",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        String getInputName() {
            return "ProcessNameOrId";
        }

        String getInputDescription() {
            return "Name or Id of the process to kill";
        }

        String doAction(String processId)
                throws Exception {
            if (debug()) {
                debug("Killing process " + processId);
            }
            return _pool.killJob(processId);
        }
    }

    /**
     * Suspends a process definition's process starter.
     */
    class SuspendProcessStarterMethod extends SuspendResumeBase {

        SuspendProcessStarterMethod() {
            // Suspends one definition's starter, or every starter when the name is empty.
            super("SuspendProcessStarter",
                    "Suspends a specified process starter",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        String getInputName() {
            return "ProcessDefinition";
        }

        String getInputDescription() {
            return "Process definition name. This process definition's starter will be suspended.";
        }

        /**
         * A null or empty name suspends every starter and returns null, so the caller gets no
         * Status row. An unknown name raises an exception, reported as 5003.
         */
        String doAction(String name)
                throws Exception {
            if (debug()) {
                debug("Suspending process starter " + name);
            }
            // if we get a null or empty string - do them all
            if (name != null && name.length() > 0) {
                // make sure we have one
                if (_pool.findProcessStarter(name) != null) {
                    return _pool.suspendJC(name, null);
                } else {
                    throw (new Exception("Can not find process starter for '" + name + "'"));
                }
            } else {
                _pool.suspendAllStarters();
                return null;
            }
        }
    }

    /**
     * Resumes a suspended process starter.
     */
    class ResumeProcessStarterMethod extends SuspendResumeBase {

        ResumeProcessStarterMethod() {
            // Resumes one definition's starter, or every starter when the name is empty.
            super("ResumeProcessStarter",
                    "Resumes a specified suspended process starter",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        String getInputName() {
            return "ProcessDefinition";
        }

        String getInputDescription() {
            return "Process definition name. This process definitions's starter will resume.";
        }

        /**
         * Follows the same null, empty and unknown-name rules as the suspend variant, but uses
         * resumeJC and resumeAllStarters.
         */
        String doAction(String name)
                throws Exception {
            if (debug()) {
                debug("Resuming process starter " + name);
            }
            // if we get a null or empty string - do them all
            if (name != null && name.length() > 0) {
                // make sure we have one
                if (_pool.findProcessStarter(name) != null) {
                    return _pool.resumeJC(name, null);
                } else {
                    throw (new Exception("Can not find process starter for '" + name + "'"));
                }
            } else {
                _pool.resumeAllStarters();
                return null;
            }
        }
    }

    /**
     * Abstract class for suspending/resuming processes or
     * process starters.
     */
    abstract class SuspendResumeBase extends AmiMethod {

        /**
         * Shared single-argument parsing and Status reporting for the process and starter suspend,
         * resume and kill methods.
         */
        public SuspendResumeBase(String name, String desc,
                                 AmiMethodType type) {
            super(name, desc, type);
        }

        abstract String getInputName();

        abstract String getInputDescription();

        abstract String doAction(String target)
                throws Exception;


        /**
         * Gets the input parameter.
         *
         * @return parameter list of filter parameters.
         */
        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();

            AmiParameter arg = new AmiParameter(getInputName(),
                    getInputDescription(),
                    "");

            args.addElement(arg);

            return args;
        }

        /**
         * Build a parameter list containing a status returned by a call.
         * The status is a short description of the executed action.
         *
         * @return parameter list containing status description.
         */
        public AmiParameterList getReturns() {
            // The descriptor comes from the same fill method with an empty status, so its single
            // Status column matches the invoke result.
            AmiParameterList returns = new AmiParameterList();
            fillInOneReturnsEntry(returns, "");
            return returns;
        }

        void fillInOneReturnsEntry(AmiParameterList returns, String status) {
            // should match the list in getReturns.

            returns.addElement(new AmiParameter(
                    "Status", // must match name given in getReturns
                    "Summary of executed action",
                    status));  // description, default
        }

        /**
         * Invokes the doAction method with the first parameter
         * of the AmiParamterList as its target.
         *
         * @param inParams contains the name or id of the target
         * @return parameter list containing the status of the action,
         *         or null if there is none
         * @throws AmiException
         */
        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            // Only the first argument is read. A non-String value is converted with toString, so a
            // Long 17 becomes "17".
            AmiParameter param = (AmiParameter) inParams.elementAt(0);

            Object obj = param.getValue();
            String target;

            if (obj instanceof String) {
                target = (String) obj;
            } else {
                target = obj.toString();
            }

            String status;

            try {
                status = doAction(target);
            } catch (Exception e) {
                throw
                        (new AmiException
                                (5003,
                                        e.getMessage()));
            }

            AmiParameterList values;
            // A null status from doAction yields a null list, meaning no result row. Any other
            // status yields one Status row.
            if (status != null) {
                values = new AmiParameterList();
                fillInOneReturnsEntry(values, status);
            } else {
                values = null;
            }
            return values;
        }
    }


    /**
     * Get the current duration of a given job.
     * It sees how long the job has been running
     * and returns that information.
     */
    public static long getDuration(JobStats stats) {
        // For example, start 5,000 and now 8,000 give 3,000 milliseconds. Null stats give 0.
        if (stats == null) {
            return 0;
        }

        return System.currentTimeMillis() - stats.startTime;
    }

    /**
     * Get the current duration of a given job creator.
     * It sees how long the job creator has been running
     * and returns that information.
     */
    public static long getDuration(JobCreator ps) {
        // Uses the same arithmetic with the starter's start time. A null starter gives 0.
        if (ps == null) {
            return 0;
        }

        return System.currentTimeMillis() - ps.getStartTime();
    }


    /**
     * Reports a single count, taken from the pool's active job count.
     */
    class GetActiveProcessCountMethod extends AmiMethod {
        /**
         * Constructs a <code>GetActiveProcessCountMethod</code>
         * with default stuff.
         */
        GetActiveProcessCountMethod() {
            super("GetActiveProcessCount",
                    "Gets total number of active, not paged, processes",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        /**
         * Always null since we are not taking any arguments.
         */
        public AmiParameterList getArguments() {
            return null;
        }

        /**
         * Returns the total number of active, not paged, processes.
         *
         * @return parameter list containing total number
         *         of active processes.
         */
        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            returns.addElement(new AmiParameter(
                    "TotalActiveProcesses", // must match name given in getReturns
                    "Number of active, not paged, processes",
                    0));
            return returns;
        }

        /**
         * Returns the total number of active, not paged, processes
         * inside the engine.
         *
         * @return AmiParameterList containing the total number of active
         *         processes.
         * @throws AmiException
         */
        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            AmiParameterList values = null;

            // we have no arguments to get!
            values = new AmiParameterList();

            try {
                // Added inside the try block so that a pool failure is reported as AmiException
                // 5003.
                values.addElement(new AmiParameter(
                        "TotalActiveProcesses",
                        _pool.getActiveJobCount()));

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }


    /**
     * Reports a single running-process count.
     */
    class GetProcessCountMethod extends AmiMethod {

        GetProcessCountMethod() {
            super("GetProcessCount",
                    "Gets total number of running processes and total number of queued processes",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();

            fillInOneReturnsEntry(returns, true);

            return returns;
        }

        /**
         * isSample true puts 0 into the descriptor without querying the pool. false puts the
         * pool's running job count into the result.
         */
        void fillInOneReturnsEntry(AmiParameterList returns, boolean isSample) {
            // should match the list in getReturns.

            returns.addElement(new AmiParameter(
                    "TotalRunningProcesses", // must match name given in getReturns
                    "Number of running processes",
                    isSample ? 0 : _pool.getRunningJobCount()));
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            AmiParameterList values = null;

            try {
                values = new AmiParameterList();
                fillInOneReturnsEntry(values, false);
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;

        }
    }

    /**
     * Returns the current usage of memory inside the engine.
     * Memory is measured in both free bytes and used bytes.
     */
    class GetMemoryUsageMethod extends AmiMethod {

        /**
         * Reports heap figures from the JVM Runtime.
         */
        GetMemoryUsageMethod() {
            super("GetMemoryUsage",
                    "Gets engine memory usage information.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        /**
         * Get the memory usage, so there are no parameters needed.
         */
        public AmiParameterList getArguments() {
            return null;
        }

        /**
         * Returns the memory usage of the engine. Memory usage or
         * used or free is returned as size in bytes.
         *
         * @return the total byte size of the memory.
         */
        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();

            fillInOneReturnsEntry(returns, true);

            return returns;
        }

        /**
         * isSample true leaves all four values at 0 for the descriptor. Otherwise they come from
         * the JVM Runtime. For example, total 200 and free 50 give used 150 and a percentage of
         * 150*100/200 = 75.
         */
        void fillInOneReturnsEntry(AmiParameterList returns, boolean isSample) {
            long total = 0;
            long free = 0;
            long used = 0;
            long percentUsed = 0;
            if (!isSample) {
                Runtime rt = Runtime.getRuntime();
                total = rt.totalMemory();
                free = rt.freeMemory();
                used = total - free;
                // Integer division truncates. For example, used 333 of 1,000 gives 33, not 33.3.
                percentUsed = (int) (used * 100 / total);
            }

            returns.addElement(new AmiParameter(
                    "TotalBytes", // must match name given in getReturns
                    "Total number of bytes allocated to the process (free+used)",
                    total));
            returns.addElement(new AmiParameter(
                    "FreeBytes", // must match name given in getReturns
                    "Total number of available bytes",
                    free));
            returns.addElement(new AmiParameter(
                    "UsedBytes", // must match name given in getReturns
                    "Total number of bytes in use",
                    used));
            returns.addElement(new AmiParameter(
                    "PercentUsed", // must match name given in getReturns
                    "Percentage of total bytes that are in use.",
                    percentUsed));
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            AmiParameterList values = null;

            try {
                values = new AmiParameterList();
                fillInOneReturnsEntry(values, false);
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    /**
     * Stops the application instance
     */
    class StopApplicationInstanceMethod extends AmiMethod {
        StopApplicationInstanceMethod() {
            // Ends the application immediately through the pool. Unlike the delayed variant, it
            // does not change _appState first.
            super("stopApplicationInstance",
                    "Shuts down the engine. " +
                            "All checkpoint files will be preserved and the engine's operating system process will exit.",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            _pool.endApp(true, 0);
            return null;
        }
    }

    /**
     * Stops the application instance after a delay
     */
    class DelayedStopApplicationInstanceMethod extends AmiMethod {
        DelayedStopApplicationInstanceMethod() {
            // Requests a shutdown that waits for running processes, bounded by MaxDelay seconds.
            super("DelayedStopApplicationInstance",
                    "Shuts down the engine after all processes are finished or max delay exceeded. " +
                            "After shutdown, any remaining checkpoint files will be preserved and the " +
                            "engine's operating system process will exit.",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        /**
         * Argument names, matched by name in onInvoke, so argument order does not matter here.
         */
        String MaxDelay = "MaxDelay";
        String WaitForCheckpoints = "WaitForCheckpoints";

        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();
            args.addElement(new AmiParameter(MaxDelay,
                    "Max delay (seconds)",
                    0));
            args.addElement(new AmiParameter(WaitForCheckpoints,
                    "Wait for checkpointed processes to finish (either true or false)",
                    false));

            return args;
        }

        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            // Defaults of 0 and false apply when there are no parameters or a name is absent.
            int maxDelay = 0;
            boolean waitForCheckpoints = false;
            if (inParams != null) {
                Enumeration enumeration = inParams.elements();
                while (enumeration.hasMoreElements()) {
                    AmiParameter arg = (AmiParameter) enumeration.nextElement();
                    String name = arg.getName();

                    if (name.equals(MaxDelay)) {
                        // getAsInt accepts a Long or an Integer value. Any other type gives 0.
                        maxDelay = getAsInt(arg.getValue());
                    } else if (name.equals(WaitForCheckpoints)) {
                        // The WaitForCheckpoints value is cast to Boolean, so a value of another
                        // type throws ClassCastException, which is not converted to AmiException.
                        Boolean b = (Boolean) arg.getValue();
                        waitForCheckpoints = b.booleanValue();
                    }
                }
            }
            // _appState becomes STOPPING before the shutdown request. It reaches _hostInfoProps
            // only at the next putAppState, which runs through updateState.
            engineStopping();
            _pool.delayedShutdown(maxDelay, waitForCheckpoints, mContainerBeanServer);
            return null;
        }

        /**
         * A Long outside int range keeps only its low 32 bits through intValue.
         */
        int getAsInt(Object obj) {
            if (obj instanceof Long) {
                return ((Long) obj).intValue();
            } else if (obj instanceof Integer) {
                return ((Integer) obj).intValue();
            } else {
                return 0;
            }
        }
    }

    /**
     * Clears the activity-level statistics kept in _processDefStatsTable for one definition or for
     * all of them.
     */
    class ResetActivityStatsMethod extends AmiMethod {

        /**
         * Constructs a <code>ResetActivityStats</code> object.
         * This method is used to reset activity-level statistics.
         */
        ResetActivityStatsMethod() {
            super("ResetActivityStats",
                    "Resets the min and max time calculations each activity in the specfied process definition.  For INTERNAL USE ONLY",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        /**
         * Gets all the arguements for this method.
         * There is only one argument which represents
         * the process definition.  Only the process
         * definition needs to be given and not the
         * activities.
         */
        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();
            args.addElement(new AmiParameter(
                    "ProcessDefinition",
                    "Perform action only for this process definition. Specify '*' to apply action for all process definitions.",
                    ""));
            return args;
        }


        /**
         * Do nothing in Hawk if successful.
         */
        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }


        /**
         * Resets all the activity statistics for the process definition.
         */
        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            AmiParameter param = (AmiParameter) inParams.elementAt(0);

            String procDefnName = (String) param.getValue();

            // "*" skips the existence check and is passed to resetStatsForAllActivities as it
            // stands. Its argument description presents "*" as meaning all definitions.
            if (!"*".equals(procDefnName)) {
                // make sure we have one
                if (_pool.getWorkflow(procDefnName) == null) {
                    throw new AmiException(5003, "Can not find process definition '" + procDefnName + "'");
                }
            }
            // The statistics table is the same one the job listeners update and GetActivities
            // reads.
            _processDefStatsTable.resetStatsForAllActivities(procDefnName);

            return null;
        }
    }

    /**
     * Resets each selected workflow's ProcessStats, which GetProcessDefinitions reports.
     */
    class ResetProcessDefinitionStatsMethod extends AmiMethod {

        /**
         * Constructs a <code>ResetProcessDefinitionStats</code> object.
         * This method is used to reset process-definition-level statistics.
         */
        ResetProcessDefinitionStatsMethod() {
            super("ResetProcessDefinitionStats",
                    "Resets the min, max and average time calculations for the specfied process definition.  For INTERNAL USE ONLY",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        /**
         * Get all the arguments for this method.
         */
        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();
            args.addElement(new AmiParameter(
                    "ProcessDefinition",
                    "Perform action only for this process definition. Specify '*' to apply action for all process definitions.",
                    ""));
            return args;
        }

        /**
         * Get the return value of this method.
         * In this case there is no return value from a call
         * so this is set to null.
         *
         * @return nothing
         */
        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }

        /**
         * Resets the process definition-level statistics
         * of the given process definition.  Erases all previous
         * statistics about the particular process definition.
         *
         * @param inParams the list of parameters containing the
         *                 process definiton.
         * @return nothing
         * @throws AmiException if the process definition is not found.
         */
        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            AmiParameter param = (AmiParameter) inParams.elementAt(0);

            String procDefnName = (String) param.getValue();

            // Get statistics object for this proc def.
            WorkflowLoader loader = _pool.getWorkflowLoader();

            // "*" resets every loaded workflow. Names on the not-loaded list have no statistics
            // and are unaffected.
            if ("*".equals(procDefnName)) {
                Iterator iterator = loader.getWorkflows();
                while (iterator.hasNext()) {
                    Workflow wf = (Workflow) iterator.next();
                    wf.getProcessStats().reset();
                }
            } else {
                // make sure we have a workflow
                Workflow wf = loader.getWorkflow(procDefnName);
                // A name that the loader does not know fails with 5003 and resets nothing.
                if (wf == null) {
                    throw new AmiException(5003, "Can not find process definition '" + procDefnName + "'");
                }
                wf.getProcessStats().reset();
            }
            return null;
        }
    }


    /**
     * Reports identity, uptime and error counts. The New Errors value depends on state kept
     * between calls.
     */
    class GetStatusMethod extends AmiMethod {
        GetStatusMethod() {
            super("getStatus",
                    "Retrieves basic status information about the engine.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            fillInOneReturnsEntry(returns);
            return returns;
        }

        /**
         * Used for both the descriptor and the result, so in the descriptor the current live
         * values serve as defaults.
         */
        void fillInOneReturnsEntry(AmiParameterList values) {
            values.addElement(new AmiParameter("Instance ID",
                    "Instance ID for this engine instance.",
                    JobPool.getName()));
            values.addElement(new AmiParameter("Adapter Name",
                    "Name of the application.",
                    _displayName));

            values.addElement(new AmiParameter("Uptime",
                    "Number of seconds since startup.",
                    getUptime()));

            // The difference from the baseline kept in _prevNumErrors, narrowed to int. For
            // example, total 12 with baseline 5 gives 7.
            values.addElement(new AmiParameter("New Errors",
                    "Number of errors since the last call to this method.",
                    (int) (_pool.getErrorCount() - _prevNumErrors)));

            values.addElement(new AmiParameter("Total Errors",
                    "Total number of errors since startup.",
                    (int) _pool.getErrorCount()));

            // The process id from the application.processid system property, or 0 when it was
            // absent or empty.
            values.addElement(new AmiParameter("Process ID",
                    "Process ID of the application.",
                    _processId));

            values.addElement(new AmiParameter("Host",
                    "Name of host machine on which this application is running.",
                    _hostName));

        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            AmiParameterList values = null;

            try {
                values = new AmiParameterList();
                fillInOneReturnsEntry(values);
                // The baseline moves only after the row is built and only in onInvoke, so building
                // the descriptor does not consume new errors.
                _prevNumErrors = _pool.getErrorCount();
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    /**
     * Starts the pool's statistics collector and returns the file name it reports.
     */
    class StartStatsCollector extends AmiMethod {
        StartStatsCollector() {
            super("StartStatsCollector",
                    "Starts the statistics collector",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            returns.addElement(new AmiParameter("FileName",
                    "File location of statictics to be collected",
                    ""));
            return returns;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            AmiParameterList returns = null;

            try {

                // The file name is whatever startStatsCollector returns. Any failure is reported
                // as 5003.
                String fileName = _pool.startStatsCollector();

                returns = new AmiParameterList();
                returns.addElement(new AmiParameter("FileName", fileName));

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }
            return returns;
        }
    }

    /**
     * Stops the pool's statistics collector and returns nothing.
     */
    class StopStatsCollector extends AmiMethod {
        StopStatsCollector() {
            super("StopStatsCollector",
                    "Stops the statistics collector",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            try {
                _pool.stopStatsCollector();
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }
            return null;
        }
    }

    /**
     * Reports where the collector writes, as a single FileName row.
     */
    class StatsCollectorDestination extends AmiMethod {
        StatsCollectorDestination() {
            super("GetStatsCollectorDestination",
                    "Returns the destination of the statistics collector, " +
                    "if started, otherwise returns blank",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            returns.addElement(new
                    AmiParameter("FileName",
                            "File location of statictics being collected",
                            ""));

            return returns;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList returns = null;

            try {
                String fileName = _pool.getStatsCollectorDestination();
                // A null destination, for example when no collector is running, is reported as an
                // empty string.
                if (fileName == null) {
                    fileName = "";
                }
                returns = new AmiParameterList();
                returns.addElement(new AmiParameter("FileName", fileName));
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return returns;
        }
    }

    /**
     * Helps get data about the trace properties of the engine.
     */
    class ListTracePropertiesMethod extends ListPropertiesMethod {
        /**
         * Lists the pool's trace properties through the shared base class.
         */
        ListTracePropertiesMethod() {
            super("ListTraceProperties",
                    "Returns a list of the trace properties.");
        }

        EngineProperties getProperties() {
            return _pool.getTraceProperties();
        }
    }

    /**
     * Helps get data about the instrumentation properties of the engine.
     */
    class ListInstrumentPropertiesMethod extends ListPropertiesMethod {
        /**
         * Lists the pool's instrumentation properties through the shared base class.
         */
        ListInstrumentPropertiesMethod() {
            super("ListInstrumentProperties",
                    "Returns a list of the instrumentation properties.");
        }

        EngineProperties getProperties() {
            return _pool.getInstrumentationProperties();
        }
    }

    /**
     * Used to get inforation about the various properties of the engine.
     * Works either with the trace properties or the instrumentation properties.
     * <p>
     * This class is used by ListTracePropertiesMethod and ListInstrumentPropertiesMethod
     * to get the desired information about those properties.
     */
    abstract class ListPropertiesMethod extends AmiMethod {

        /**
         * Shared listing logic. Subclasses choose which EngineProperties to enumerate.
         */
        public ListPropertiesMethod(String name, String desc) {
            super(name, desc, AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            // The descriptor row is the string "=", built from an empty name and value.
            fillInOneReturnsEntry(returns, "", "");
            return returns;
        }

        String Property = "Property";

        /**
         * Rows are keyed by the single Property column.
         */
        public String[] getIndexName() {
            return new String[]{
                    Property
            };
        }

        /**
         * Allow extended classes to provide the
         * type of properties they are gathering information from.
         *
         * @return EngineProperties of the specified type
         *         to the extended class.
         */
        abstract EngineProperties getProperties();

        /**
         * Fill in a property's information to a {@link AmiParameter}
         * list.
         *
         * @param returns Parameter list that keeps the information
         *                about the properties.
         * @param name    the name of the property
         * @param value   the value of the property
         */
        void fillInOneReturnsEntry(AmiParameterList returns, String name, String value) {
            // Name and value are joined into one column, for example "Trace.Error=true".
            returns.addElement(new AmiParameter(Property,
                    name + "=" + value));
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;
            try {
                values = new AmiParameterList();
                // A null property set returns a null list, meaning no rows.
                EngineProperties props = getProperties();
                if (props == null) {
                    return null;
                }
                // Every name returned by propertyNames is looked up with getProperty and becomes
                // one row.
                Enumeration enumeration = props.propertyNames();
                while (enumeration.hasMoreElements()) {
                    String name = (String) enumeration.nextElement();
                    String value = props.getProperty(name);
                    fillInOneReturnsEntry(values, name, value);
                }
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    /**
     * Sets a trace property to the value given by the user.
     * The trace property with name X is the engine property
     * with name Trace.X.
     */
    class SetTracePropertyMethod extends SetPropertyMethod {
        public SetTracePropertyMethod() {
            // Forwards a boolean trace setting to the pool.
            super("SetTraceProperty",
                    "Sets a given trace property to a given value. " +
                            "The trace property with name X is simply the engine property with name Trace.X. " +
                            "For process defs, format of name is \"Task.<processDef>.<activity>\". For example, use property name \"Task.*\" and value " +
                            "\"true\" to enable tracing for all activities of all process defs. For errors, use name " +
                            "Trace.Error. For startup tracing, use name Trace.Startup.");
        }

        /**
         * The name and value go unchanged to JobPool.traceUpdate.
         */
        void setProperty(String name, boolean value) {
            _pool.traceUpdate(name, value);
        }
    }

    /**
     * Enables or disables instrumentation updates for the process
     * definitions matching the given name.  A leading "Instrumentation."
     * prefix on the name is removed.
     */
    class SetInstrumentPropertyMethod extends SetPropertyMethod {
        public SetInstrumentPropertyMethod() {
            // Forwards a boolean instrumentation setting to the pool.
            super("SetInstrumentProperty",
                    "Enables or disables instrumentation updates callbacks for a given process definition. " +
                            "The OnProcessActivity, OnProcessStateChanged, OnProcessAdded, " +
                            "and OnProcessRemoved methods will be called for processes and activities that match the " +
                            "wildcard property specification. For example, use property name \"*\" " +
                            "and value \"true\" to enable those asynchronous methods for all process definitions.");
        }

        /**
         * A leading "Instrumentation." is removed before forwarding. For example,
         * "Instrumentation.Orders" becomes "Orders", and a name without the prefix is passed
         * unchanged.
         */
        void setProperty(String name, boolean value) {
            String InstStr = "Instrumentation.";
            String nameToUse;
            if (name != null && name.startsWith(InstStr)) {
                nameToUse = name.substring(InstStr.length());
            } else {
                nameToUse = name;
            }
            _pool.instrumentationUpdate(nameToUse, value);
        }
    }

    /**
     * Base for methods that set a boolean engine property,
     * such as the trace or instrumentation properties.
     */
    abstract class SetPropertyMethod extends AmiMethod {

        final static String Name = "Name";
        final static String Value = "Value";

        /**
         * Shared argument layout and parsing for the two property setters.
         */
        public SetPropertyMethod(String name, String desc) {
            super(name, desc, AmiConstants.METHOD_TYPE_ACTION);
        }

        /**
         * Name comes first and Value second. onInvoke reads them back by those positions.
         */
        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "Name",
                    "Property name (may contain wildcards, e.g. \"*\")",
                    ""));
            args.addElement(new AmiParameter(
                    "Value",
                    "Property value (either true or false)",
                    false));

            return args;
        }

        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }

        /**
         * Sets the property of an engine to the value
         * given by the user.
         *
         * @param name  name of the property
         * @param value the value of the property
         */
        abstract void setProperty(String name, boolean value);


        /**
         * Both arguments are read and cast outside the try block, so a non-Boolean value throws
         * ClassCastException rather than AmiException.
         */
        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameter firstParam = (AmiParameter) inParams.elementAt(0);
            String name = (String) firstParam.getValue();

            AmiParameter secondParam = (AmiParameter) inParams.elementAt(1);

            Boolean value = (Boolean) secondParam.getValue();

            try {
                // Unboxing the value happens inside the try block, so a null value is reported as
                // AmiException 5003.
                setProperty(name, value);
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return null;
        }
    }

    /**
     * List all of the roles from the each of the role property files.
     */
    class ListAllRolesMethod extends AmiMethod {

        final static String Role = "Role";

        public ListAllRolesMethod() {
            // Lists every role together with its enabled state.
            super("ListAllRoles",
                    "Returns a list of all roles, along with the current state (enabled or disabled) of each role.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            // The descriptor comes from the fill method with an empty name and true.
            fillInOneReturnsEntry(returns, "", true);
            return returns;
        }

        public String[] getIndexName() {
            return new String[]{
                    Role
            };
        }

        void fillInOneReturnsEntry(AmiParameterList returns, String name, boolean enabled) {
            returns.addElement(new AmiParameter(
                    Role,
                    "Trace role name",
                    name));
            returns.addElement(new AmiParameter(
                    "Enabled",
                    "Current state - true means enabled, false means disabled",
                    enabled));
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;
            try {
                values = new AmiParameterList();
                // A null role list returns a null result, meaning no rows.
                String[] roles = _pool.listAllRoles();
                if (roles == null) {
                    return null;
                }
                for (int i = 0; i < roles.length; i++) {
                    // Each role's state is queried separately at invoke time.
                    boolean enabled = _pool.isRoleEnabled(roles[i]);
                    fillInOneReturnsEntry(values, roles[i], enabled);
                }
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    /**
     * List the user defined roles from the each of the role property files.
     */
    class ListUserDefinedRolesMethod extends AmiMethod {

        final static String Role = "Role";

        public ListUserDefinedRolesMethod() {
            // Like ListAllRoles, but only for the roles returned by listUserDefinedRoles.
            super("ListUserDefinedRoles",
                    "Returns a list of user-defined roles, along with the current state (enabled or disabled) of each one.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            fillInOneReturnsEntry(returns, "", true);
            return returns;
        }

        public String[] getIndexName() {
            return new String[]{
                    Role
            };
        }

        void fillInOneReturnsEntry(AmiParameterList returns, String name, boolean enabled) {
            returns.addElement(new AmiParameter(
                    Role,
                    "Trace role name",
                    name));
            returns.addElement(new AmiParameter(
                    "Enabled",
                    "Current state - true means enabled, false means disabled",
                    enabled));
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;
            try {
                values = new AmiParameterList();
                // A null list returns a null result, just as in ListAllRoles.
                String[] roles = _pool.listUserDefinedRoles();
                if (roles == null) {
                    return null;
                }
                for (int i = 0; i < roles.length; i++) {
                    boolean enabled = _pool.isRoleEnabled(roles[i]);
                    fillInOneReturnsEntry(values, roles[i], enabled);
                }
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    /**
     * These setters change only _appState. The host-information properties change only when
     * putAppState runs later.
     */
    public void engineInitializing() {
        _appState = Initializing;
    }

    public void engineRunning() {
        _appState = Running;
    }

    public void engineStopping() {
        _appState = Stopping;
    }

    public void engineStopped() {
        _appState = Stopped;
    }

    /**
     * Copies the current _appState into the properties that getHostInformation reads.
     */
    void putAppState() {
        _hostInfoProps.put(ApplicationState, _appState);
    }

    /**
     * Only the pool's STANDBY and ACTIVE states change _appState. In any other pool state the
     * value last set by an engine* setter is kept and published, for example STOPPING after a
     * delayed stop.
     */
    public void updateState() {
        // pool state 2 is reported as standby, state 1 as running
        if (_pool.getState() == JobPool.STANDBY) {
            _appState = Standby;
        } else if (_pool.getState() == JobPool.ACTIVE) {
            engineRunning();
        }
        putAppState();
    }

    /**
     * Microagent method to get the "Host Information" properties.  The
     * properties contain the Application Name, Application Instance,
     * and the Application State.
     * The optional parameter Name can specify one of the properties.
     * If Name not specified, then all the properties will be returned.
     */
    class getHostInformationMethod
            extends AmiMethod {

        getHostInformationMethod() {
            // Reports one host-information property or all of them.
            super("getHostInformation",
                    "Gets host information properties.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "Name",
                    "Name of host information property to get (optional)",
                    "")); // name, description, default

            return args;
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            fillInOneReturnsEntry(returns, "", "");
            return returns;
        }

        public String[] getIndexName() {
            return new String[]{
                    "Name"
            };
        }

        void fillInOneReturnsEntry(AmiParameterList returns, String name, String value) {
            returns.addElement(new AmiParameter(
                    "Name",
                    "Property name",
                    name));
            returns.addElement(new AmiParameter(
                    "Value",
                    "Property value",
                    value));
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;

            try {
                // Refreshing the state first makes the Application State row match the pool's
                // current state.
                updateState();
                values = new AmiParameterList();

                String key, value;

                // the first param is the property key string;
                // an empty key means all properties
                AmiParameter param = (AmiParameter) inParams.elementAt(0);
                // The first argument is the property key to look up.
                key = (String) param.getValue();

                // A null or empty key returns every entry, in the Properties hash order, which is
                // not insertion order.
                if (key == null || key.equals("")) {
                    Enumeration keys = _hostInfoProps.keys();
                    while (keys.hasMoreElements()) {
                        key = (String) keys.nextElement();
                        value = (String) _hostInfoProps.get(key);
                        if (debug()) {
                            debug("calling fillInOneReturnsEntry with key=" + key + " and value=" + value);
                        }

                        fillInOneReturnsEntry(values, key, value);

                    }

                } else {
                    // An unknown key still yields a row, whose value is null.
                    value = (String) _hostInfoProps.get(key);
                    fillInOneReturnsEntry(values, key, value);
                }

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }

    }


    // Microagent method to enable/disable tracing for all activities, starters and user roles
    class ConfigureAllTracingMethod extends AmiMethod {

        ConfigureAllTracingMethod() {
            // Sets tracing for all activities, all starters and all user roles in a single call.
            super("ConfigureAllTracing",
                    "Enables or disables tracing for all activities and all process starters",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        /**
         * Constructs the list of parameters of this method.  Three boolean args are
         * created: whether to enable tracing for all activities, all process starters,
         * and all user-defined roles.
         *
         * @return the list of arguments for this method
         */
        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "EnableAllActivities",
                    "If true, tracing will be enabled for all activities. " +
                            "If false, tracing will be disabled for all activities.",
                    false));

            args.addElement(new AmiParameter(
                    "EnableAllStarters",
                    "If true, tracing will be enabled for all process starters. " +
                            "If false, tracing will be disabled for all process starters.",
                    false));

            args.addElement(new AmiParameter(
                    "EnableAllUserRoles",
                    "If true, tracing will be enabled for all user-defined roles. " +
                            "If false, tracing will be disabled for all user-defined roles.",
                    false));

            return args;
        }

        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;

            try {

                // The three flags are read by position in the order that getArguments declares
                // them.
                AmiParameter firstParam = (AmiParameter) inParams.elementAt(0);
                Boolean allActivities = (Boolean) firstParam.getValue();

                AmiParameter secondParam = (AmiParameter) inParams.elementAt(1);
                Boolean allStarters = (Boolean) secondParam.getValue();

                AmiParameter thirdParam = (AmiParameter) inParams.elementAt(2);
                Boolean allUserRoles = (Boolean) thirdParam.getValue();

                // The three pool calls run in sequence. If one throws, the calls after it are not
                // made.
                _pool.configureAllActivityTracing(allActivities);
                _pool.configureAllProcessStarterTracing(allStarters);
                _pool.configureAllUserTracing(allUserRoles);

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    // Microagent method to enable/disable tracing for activities
    class ConfigureActivityTracingMethod extends AmiMethod {

        ConfigureActivityTracingMethod() {
            // Sets tracing for activities chosen by definition, activity name or activity class.
            super("ConfigureActivityTracing",
                    "Enables or disables tracing for specified activities",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "ProcessDefinition",
                    "Name of process definition. " +
                            "* means all process defs (value not required if ActivityClass is specified)",
                    ""));

            args.addElement(new AmiParameter(
                    "Activity",
                    "Name of activity. " +
                            "* means all activities in specified process def(s) " +
                            "(value not required if ActivityClass is specified)",
                    ""));

            args.addElement(new AmiParameter(
                    "ActivityClass",
                    "Short class name of activity, e.g. CallProcessActivity " +
                            "(value not required if ProcessDefinition and Activity are specified)",
                    ""));

            args.addElement(new AmiParameter(
                    "Enable",
                    "If true, tracing will be enabled. " +
                            "If false, tracing will be disabled. " +
                            "Applies to the specified ProcessDefinition/Activity/ActivityClass. ",
                    false));

            return args;
        }

        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;

            try {

                // The four arguments are read by the positions declared in getArguments.
                AmiParameter firstParam = (AmiParameter) inParams.elementAt(0);
                String processDefName = (String) firstParam.getValue();

                AmiParameter secondParam = (AmiParameter) inParams.elementAt(1);
                String activityName = (String) secondParam.getValue();

                AmiParameter thirdParam = (AmiParameter) inParams.elementAt(2);
                String actClassName = (String) thirdParam.getValue();

                AmiParameter fourthParam = (AmiParameter) inParams.elementAt(3);
                Boolean enable = (Boolean) fourthParam.getValue();

                if (debug()) {
                    debug("processDefName=" + processDefName + ", activityName=" + activityName +
                            ", actClassName=" + actClassName + ", enable=" + enable);
                }

                // All four values are forwarded unchanged. The pool decides how blank names and
                // the activity class combine.
                _pool.configureActivityTracing(processDefName, activityName, actClassName, enable);

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    // Microagent method to enable/disable tracing for process starters
    class ConfigureProcessStarterTracingMethod extends AmiMethod {

        ConfigureProcessStarterTracingMethod() {
            // Sets tracing for starters chosen by name or class.
            super("ConfigureProcessStarterTracing",
                    "Enables or disables tracing for specified process starters",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "ProcessStarter",
                    "Name of process starter. " +
                            "* means all process starters (value not required if StarterClass is specified)",
                    ""));

            args.addElement(new AmiParameter(
                    "StarterClass",
                    "Short class name of starter, e.g. CallProcessActivity " +
                            "(value not required if ProcessStarter is specified)",
                    ""));

            args.addElement(new AmiParameter(
                    "Enable",
                    "If true, tracing will be enabled. " +
                            "If false, tracing will be disabled. " +
                            "Applies to the specified ProcessStarter/StarterClass. ",
                    false));

            return args;
        }

        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            try {

                AmiParameter firstParam = (AmiParameter) inParams.elementAt(0);
                String starter = (String) firstParam.getValue();

                AmiParameter secondParam = (AmiParameter) inParams.elementAt(1);
                String starterClass = (String) secondParam.getValue();

                AmiParameter thirdParam = (AmiParameter) inParams.elementAt(2);
                Boolean enable = (Boolean) thirdParam.getValue();

                if (debug()) {
                    debug("starter=" + starter + ", starterClass=" + starterClass);
                }

                // The starter name, class and flag are forwarded unchanged to the pool.
                _pool.configureProcessStarterTracing(starter, starterClass, enable);

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return null;
        }
    }

    // Microagent method to enable/disable tracing for user-defined roles
    class ConfigureUserDefinedTracingMethod extends AmiMethod {

        ConfigureUserDefinedTracingMethod() {
            // Sets tracing for a named user-defined role, or "*" for all roles not set otherwise.
            super("ConfigureUserDefinedTracing",
                    "Enables or disables tracing for specified  user-defined role(s). " +
                            "Note: setting for role * applies to all user-defined roles, but is overridden by " +
                            "properties that specify specific role names.",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "Role",
                    "Name of user-defined role to be enabled or disabled. " +
                            "* means all roles not otherwise set.",
                    ""));

            args.addElement(new AmiParameter(
                    "Enable",
                    "If true, tracing will be enabled. " +
                            "If false, tracing will be disabled for the specified user-defined role(s). ",
                    false));

            return args;
        }

        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;

            try {

                AmiParameter firstParam = (AmiParameter) inParams.elementAt(0);
                String role = (String) firstParam.getValue();

                AmiParameter secondParam = (AmiParameter) inParams.elementAt(1);
                Boolean enable = (Boolean) secondParam.getValue();

                // The role and flag are forwarded unchanged to the pool.
                _pool.configureUserDefinedTracing(role, enable);

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    // Microagent method to enable/disable tracing for roles
    class ConfigureRoleMethod extends AmiMethod {

        ConfigureRoleMethod() {
            // Sets tracing for any role by name.
            super("ConfigureRole",
                    "Enables or disables tracing for the specified role.",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "Role",
                    "Name of role to be enabled or disabled. " +
                            "* means all roles not otherwise set.",
                    ""));

            args.addElement(new AmiParameter(
                    "Enable",
                    "If true, tracing will be enabled. " +
                            "If false, tracing will be disabled for the specified role. ",
                    false));

            return args;
        }

        public AmiParameterList getReturns() {
            // Nothing is returned; onInvoke returns null
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;

            try {

                AmiParameter firstParam = (AmiParameter) inParams.elementAt(0);
                String role = (String) firstParam.getValue();

                AmiParameter secondParam = (AmiParameter) inParams.elementAt(1);
                Boolean enable = (Boolean) secondParam.getValue();

                // The role and flag are forwarded unchanged to configureRole.
                _pool.configureRole(role, enable);

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    // Microagent method to check for tracing all activities, process starters and user roles
    class IsAllTracingEnabledMethod extends AmiMethod {

        IsAllTracingEnabledMethod() {
            // Reports the three pool-wide tracing flags.
            super("IsAllTracingEnabled",
                    "Returns a Boolean value that indicates whether tracing is enabled for all activities, " +
                            "another Boolean value that indicates whether tracing is enabled for all process starters, " +
                            "and a third Boolean value that indicats whether tracing is enabled for all user-defined roles. " +
                            "The return values will be true if tracing has been enabled for all activities (or starters or user roles) " +
                            "by a call to ConfigureActivityTracing (or ConfigureProcessStarterTracing or ConfigureUserDefinedTracing) with names=\"*\". " +
                            "However, if tracing has been enabled for all activities, starters, or roles individually, then the return values will be false. " +
                            "Also, this method can return true even if tracing has been disabled for some individual activities, starters, or roles.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {

            AmiParameterList returns = new AmiParameterList();
            // The descriptor's sample values are false, false and true. Only their types matter
            // here, since onInvoke fills the live flags.
            fillInReturnValue(returns, false, false, true);
            return returns;
        }

        /**
         * The same three names in the same order serve both the descriptor and the result.
         */
        void fillInReturnValue(AmiParameterList returns, boolean activityTracingEnabled,
                               boolean starterTracingEnabled, boolean userTracingEnabled) {
            returns.addElement(new AmiParameter("ActivitiyTracingEnabled",
                    "If true, tracing is enabled for all activities.",
                    activityTracingEnabled));

            returns.addElement(new AmiParameter("ProcessStarterTracingEnabled",
                    "If true, tracing is enabled for all process starters.",
                    starterTracingEnabled));

            returns.addElement(new AmiParameter("UserRoleTracingEnabled",
                    "If true, tracing is enabled for all user-defined roles.",
                    userTracingEnabled));
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            AmiParameterList values = new AmiParameterList();

            try {

                // Each flag comes from its own pool query.
                fillInReturnValue(values,
                        _pool.isAllActivityTracingEnabled(),
                        _pool.isAllProcessStarterTracingEnabled(),
                        _pool.isAllUserTracingEnabled());

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    // Microagent method to check tracing for an activity
    class IsActivityTracingEnabledMethod extends AmiMethod {

        IsActivityTracingEnabledMethod() {
            // Reports whether tracing is on for one activity of one definition.
            super("IsActivityTracingEnabled",
                    "Returns true if tracing is enabled for a given activity",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "ProcessDefinition",
                    "Name of process definition that contains the activity to query",
                    ""));

            args.addElement(new AmiParameter(
                    "Activity",
                    "Name of activity to query",
                    ""));

            return args;
        }

        public AmiParameterList getReturns() {

            AmiParameterList returns = new AmiParameterList();

            fillInReturnValue(returns, false);
            return returns;
        }

        void fillInReturnValue(AmiParameterList returns, boolean value) {
            returns.addElement(new AmiParameter("Enabled",
                    value));
        }


        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;

            try {

                AmiParameter firstParam = (AmiParameter) inParams.elementAt(0);
                String processDef = (String) firstParam.getValue();

                AmiParameter secondParam = (AmiParameter) inParams.elementAt(1);
                String activity = (String) secondParam.getValue();

                if (debug()) {
                    debug("processDef=" + processDef + ", activity=" + activity);
                }

                // The workflow is resolved first and then the task by name, so each missing item
                // gets its own error message.
                WorkflowLoader wfLoader = _pool.getWorkflowLoader();
                Workflow wf = wfLoader.getWorkflow(processDef);
                if (wf == null) {
                    throw new Exception("Process Definition " + processDef + " not found");
                }
                Task task = wf.getTask(activity);
                if (task == null) {
                    if (debug()) {
                        debug("IsActivityTracingEnabled: activity not found; valid activities in process def " +
                                processDef + " are:");
                        Iterator iterator = wf.getTasks();
                        while (iterator.hasNext()) {
                            Task t = (Task) iterator.next();
                            System.out.print(t.getName() + " ");
                        }
                    }
                    // An unknown activity is reported as 5003. In debug mode the valid task names
                    // are printed first.
                    throw new Exception("Activity " + activity + " not found");
                }

                values = new AmiParameterList();
                debug("IsActivityTracingEnabled: returning task.isTracing()=" + task.isTracing() +
                        "  for task " + task.getName());
                // The result is the task's own tracing flag.
                fillInReturnValue(values, task.isTracing());

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    // Microagent method to check tracing for a process starter
    class IsProcessStarterTracingEnabledMethod extends AmiMethod {

        IsProcessStarterTracingEnabledMethod() {
            // Reports whether tracing is on for one starter.
            super("IsProcessStarterTracingEnabled",
                    "Returns true if tracing is enabled for a given process starter.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "ProcessStarter",
                    "Name of process starter to query",
                    ""));

            return args;
        }

        public AmiParameterList getReturns() {

            AmiParameterList returns = new AmiParameterList();

            fillInReturnValue(returns, false);
            return returns;
        }

        void fillInReturnValue(AmiParameterList returns, boolean value) {
            returns.addElement(new AmiParameter("Enabled",
                    value));
        }


        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;

            try {

                AmiParameter firstParam = (AmiParameter) inParams.elementAt(0);
                String starter = (String) firstParam.getValue();


                if (debug()) {
                    debug("starter=" + starter);
                }

                // Looked up by starter name. An unknown name is reported as 5003.
                JobCreator jc = _pool.findJobCreator(starter);

                if (jc == null) {
                    throw new Exception("Process Starter " + starter + " not found");
                }

                values = new AmiParameterList();
                fillInReturnValue(values, jc.isTracing());

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    // Microagent method to check a given role
    class IsRoleEnabledMethod extends AmiMethod {

        IsRoleEnabledMethod() {
            // Reports whether one role is enabled.
            super("IsRoleEnabled",
                    "Returns true if tracing is enabled for a given role.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();

            args.addElement(new AmiParameter(
                    "Role",
                    "Name of role to query",
                    ""));

            return args;
        }

        public AmiParameterList getReturns() {

            AmiParameterList returns = new AmiParameterList();

            fillInReturnValue(returns, false);
            return returns;
        }

        void fillInReturnValue(AmiParameterList returns, boolean value) {
            returns.addElement(new AmiParameter("Enabled",
                    value));
        }


        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {

            AmiParameterList values = null;
            try {
                AmiParameter firstParam = (AmiParameter) inParams.elementAt(0);
                String role = (String) firstParam.getValue();

                values = new AmiParameterList();
                // The role name is passed unchanged to isRoleEnabled.
                fillInReturnValue(values, _pool.isRoleEnabled(role));
            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    /**
     * Lists lock owners and waiters from the pool's lock manager.
     */
    class ListLocks extends AmiMethod {

        final static String LockName = "LockName";
        final static String WaitPosition = "WaitPosition";
        final static String Id = "Id";
        final static String Requestor = "Requestor";

        ListLocks() {
            super("ListLocks",
                    "Lists lock owners and waiting list.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();
            args.addElement(new AmiParameter(
                    "LockObject",
                    "Name of lock object to list",
                    ""));
            return args;
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            returns.addElement(new AmiParameter(
                    LockName,
                    "Lock name",
                    ""));
            returns.addElement(new AmiParameter(
                    WaitPosition,
                    "Wait position",
                    0));
            returns.addElement(new AmiParameter(
                    Id,
                    "Process identifier",
                    0L));
            returns.addElement(new AmiParameter(
                    Requestor,
                    "Requesting group",
                    ""));
            return returns;
        }

        /**
         * A lock can have several entries, so the wait position is part of the index.
         */
        public String[] getIndexName() {
            return new String[]{
                    LockName, WaitPosition
            };
        }

        /**
         * Copies the four fields of one LockInfo entry into a row.
         */
        void fillInOneReturnsEntry(AmiParameterList returns, LockManager.LockInfo entry) {
            returns.addElement(new AmiParameter(
                    LockName,
                    entry.lockName));
            returns.addElement(new AmiParameter(
                    WaitPosition,
                    entry.waitPosition));
            returns.addElement(new AmiParameter(
                    Id,
                    entry.jobId));
            returns.addElement(new AmiParameter(
                    Requestor,
                    entry.requestor));
        }

        public AmiParameterList onInvoke(AmiParameterList inParams)
                throws AmiException {
            AmiParameterList values = null;
            try {
                values = new AmiParameterList();

                AmiParameter param = (AmiParameter) inParams.elementAt(0);
                String lockName = (String) param.getValue();

                Iterator it = null;

                // When the pool has no lock manager, the result is an empty list.
                LockManager lockManager = _pool.getCriticalSection();
                if (lockManager != null) {

                    // A non-empty name lists only that lock's entries. An empty or null name lists
                    // every lock.
                    if (lockName != null && lockName.length() > 0) {
                        it = lockManager.getLockInfo(lockName);
                    } else {
                        it = lockManager.getLockInfo();
                    }

                    while (it.hasNext()) {
                        LockManager.LockInfo entry = (LockManager.LockInfo) it.next();
                        fillInOneReturnsEntry(values, entry);
                    }
                }

            } catch (Exception e) {
                throw new
                        AmiException(5003,
                        e.getMessage());
            }

            return values;
        }
    }

    /**
     * Lists the loaded definitions whose starter is the SOAP event source.
     */
    class GetWebServiceProcessesMethod extends AmiMethod {

        public GetWebServiceProcessesMethod() {
            super("GetWebServiceProcesses",
                    "Gets Web Service processes",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {
            AmiParameterList params = new AmiParameterList();
            // The descriptor is a single row with a blank name.
            fillOneEntry(params, "");
            return params;
        }

        public String[] getIndexName() {
            return new String[]{
                    "Process Definition"
            };
        }

        /**
         * When no definition qualifies, the result is a single row with a blank name instead of an
         * empty list.
         */
        public AmiParameterList onInvoke(AmiParameterList params)
                throws AmiException {
            try {
                Vector webServices = getWebServiceProcesses();
                if ((webServices == null) || (webServices.size() == 0)) {
                    return emptyWebServiceProcesses();
                } else {
                    return listWebServiceProcesses(webServices);
                }
            } catch (Exception ex) {
                throw new
                        AmiException(5003,
                        ex.getLocalizedMessage());
            }
        }

        /**
         * getWebServiceProcesses
         * <p>
         * Get all Web Service processes.
         *
         * @return a Vector of WebServiceEntry
         */
        private Vector getWebServiceProcesses()
                throws Exception {

            // Built fresh from the workflow loader on each call.
            Vector webServices = new Vector();
            // get the WorkflowLoader for the pool for which we are registered
            WorkflowLoader loader = _pool.getWorkflowLoader();
            // get the loaders list of process definitions
            Iterator wfs = loader.getWorkflows();
            Workflow wf;
            while (wfs.hasNext()) {
                wf = (Workflow) wfs.next();
                // skip flows that don't have a Starter!
                if (wf.getStarter() == null) {
                    // Definitions without a starter are skipped before their model is looked up.
                    continue;
                }
                // get the name for display
                String processDefName = wf.getName();

                // The model's starter class name is compared with SoapStarterClassName, and only
                // an exact match is listed.
                ProcessModel procModel = Engine.getModel(processDefName);

                ProcessStarterDefinition starter = procModel.getProcessStarter();
                String type = starter.getClassName();

                if (type.equals(SoapStarterClassName)) {
                    WebServiceEntry webService = new WebServiceEntry(processDefName);
                    webServices.addElement(webService);
                }
            }
            return webServices;
        }

        /**
         * Produces the same single blank row that the descriptor uses.
         */
        private AmiParameterList emptyWebServiceProcesses() {
            AmiParameterList params = new AmiParameterList();
            fillOneEntry(params, "");
            return params;
        }

        /**
         * One row per entry, named after the definition.
         */
        private AmiParameterList listWebServiceProcesses(Vector webServices)
                throws Exception {

            AmiParameterList returns = new AmiParameterList();
            int size = webServices.size();
            for (int i = 0; i < size; i++) {
                WebServiceEntry webService = (WebServiceEntry) webServices.elementAt(i);
                String name = webService.getName();
                boolean published = webService.getPublished();

                fillOneEntry(returns, name, published);
            }
            return returns;
        }


        /**
         * Convenience overload with published set to false.
         */
        private void fillOneEntry(AmiParameterList params, String name) {
            fillOneEntry(params, name, false);
        }

        private void fillOneEntry(AmiParameterList params, String name, boolean published) {
            params.add(new AmiParameter(
                    "Process Definition",
                    "Web Service process name",
                    name));
        }
    }

    /**
     * Pairs a definition name with a published flag. The one-argument constructor used in this
     * file sets the flag to false.
     */
    class WebServiceEntry {
        String name;
        boolean published;

        public WebServiceEntry(String wsName) {
            this(wsName, false);
        }

        public WebServiceEntry(String wsName, boolean isPublished) {
            name = wsName;
            published = isPublished;
        }

        public String getName() {
            return name;
        }

        public void setName(String wsName) {
            name = wsName;
        }

        public boolean getPublished() {
            return published;
        }

        public void setPublished(boolean isPublished) {
            published = isPublished;
        }
    }


    /**
     * Publishes one or more definitions to a UDDI registry under a business entity built from the
     * arguments.
     */
    class PublishWebServiceMethod extends AmiMethod {
        public static final String UUID_WSDL_ENTITY_TYPE = "uuid:6e090afa-33e5-36eb-81b7-1ca18373f457";
        public static final String KN_WSDL_ENTITY_TYPE = "WSDL type";
        public static final String UUID_XML_NAMESPACE_ENTITY_TYPE = "uuid:d01987d1-ab2e-3013-9be2-2a66eb99d824";
        public static final String KN_XML_NAMESPACE_ENTITY_TYPE = "namespace";
        public static final String UUID_XML_LOCALNAME_ENTITY_TYPE = "uuid:2ec65201-9109-3919-9bec-c9dbefcaccf6";
        public static final String UUID_PORTTYPE_REF_ENTITY_TYPE = "uuid:082b0851-25d8-303c-b332-f24a6d53e38e";
        public static final String UUID_PROTOCOAL_TYPE_ENTITY_TYPE = "uuid:4dc74177-7806-34d9-aecd-33c57dc3a865";
        public static final String UUID_SOAP_PROTOCOAL_ENTITY_TYPE = "uuid:aa254698-93de-3870-8df3-a5c075d64a0e";
        public static final String UUID_TRANSPORT_PROTOCOAL_TYPE_ENTITY_TYPE = "uuid:e5c43936-86e4-37bf-8196-1d04b35c0099";
        public static final String UUID_HTTP_TRANSPORT_PROTOCOAL_TYPE_ENTITY_TYPE = "uuid:68DE9E80-AD09-469D-8A37-088422BFBC36";
        public static final String UUID_WSDL_SPEC_ENTITY_TYPE = "uuid:c1acf26d-9672-4404-9d70-39b756e62ab4";
        public static final String KN_WSDL_SPEC_ENTITY_TYPE = "uddi-org:types";
        public static final String KV_WSDL_SPEC_ENTITY_TYPE = "wsdlSpec";

        public PublishWebServiceMethod() {
            super("PublishWebService",
                    "Publish a specific Web Service process",
                    AmiConstants.METHOD_TYPE_ACTION,
                    60);
        }

        /**
         * Ten arguments, read back in onInvoke by positions 0 to 9, so this order must not change.
         */
        public AmiParameterList getArguments() {
            AmiParameterList params = new AmiParameterList();
            params.add(new AmiParameter(
                    "Process Definition",
                    "Web Service process name(s), seperated by \"|%|\" separator",
                    ""));
            params.add(new AmiParameter(
                    "UDDI Publish URL",
                    "UDDI Registry publish URL",
                    ""));
            params.add(new AmiParameter(
                    "User ID",
                    "User ID",
                    ""));
            params.add(new AmiParameter(
                    "Password",
                    "Password",
                    ""));
            params.add(new AmiParameter(
                    "Provider Name",
                    "Business Provider Name",
                    ""));
            params.add(new AmiParameter(
                    "Provider Description",
                    "Business Provider Description",
                    ""));
            params.add(new AmiParameter(
                    "Provider Contact",
                    "Provider Contact",
                    ""));
            params.add(new AmiParameter(
                    "Provider Email",
                    "Provider Email",
                    ""));
            params.add(new AmiParameter(
                    "Provider Phone",
                    "Provider Phone",
                    ""));
            params.add(new AmiParameter(
                    "Provider Address",
                    "Provider Address",
                    ""));
            return params;
        }

        public AmiParameterList getReturns() {
            return null;
        }

        /**
         * Rejects null or "" for a required argument with AmiException 5003 naming the argument.
         */
        private void assertIt(String name, String val) throws AmiException {
            if ((val == null) || (val.equals(""))) {
                throw new AmiException(5003,
                        name + " can't be empty");
            }
        }

        public AmiParameterList onInvoke(AmiParameterList params)
                throws AmiException {

            // The first five arguments are required. The remaining five are optional and are only
            // null-checked in publishWebService.
            String processName = (String) ((AmiParameter) params.get(0)).getValue();
            assertIt("Web Service process name", processName);
            String publishUrl = (String) ((AmiParameter) params.get(1)).getValue();
            assertIt("UDDI Registry publish URL", publishUrl);
            String userId = (String) ((AmiParameter) params.get(2)).getValue();
            assertIt("User ID", userId);
            String password = (String) ((AmiParameter) params.get(3)).getValue();
            assertIt("Password", password);
            String providerName = (String) ((AmiParameter) params.get(4)).getValue();
            assertIt("Provider name", providerName);
            String providerDescription = (String) ((AmiParameter) params.get(5)).getValue();

            String providerContact = (String) ((AmiParameter) params.get(6)).getValue();

            String providerEmail = (String) ((AmiParameter) params.get(7)).getValue();

            String providerPhone = (String) ((AmiParameter) params.get(8)).getValue();

            String providerAddress = (String) ((AmiParameter) params.get(9)).getValue();

            //Create a Web Service entity to save
            try {
                // Any failure during publishing is reported as 5003 with its localized message.
                publishWebService(processName, publishUrl,
                        userId, password,
                        providerName, providerDescription,
                        providerContact, providerEmail,
                        providerPhone, providerAddress);
            } catch (Exception ex) {
                throw new
                        AmiException(5003,
                        ex.getLocalizedMessage());
            }
            return null;
        }

        private void publishWebService(
                String processName, String publishUrl,
                String userId, String password,
                String businessName, String businessDescription,
                String businessContact, String businessEmail,
                String businessPhone, String businessAddress)
                throws Exception {

            // Set as a JVM-wide system property before the UDDI calls, so it is visible to every
            // thread in the engine.
            System.setProperty("publishUrl", publishUrl);
            // Authenticates first. Every save below needs the auth info from this token.
            GetAuthToken getAuthToken = new GetAuthToken();
            getAuthToken.setUserID(userId);
            getAuthToken.setCred(password);
            getAuthToken.setFaultReceiver(faultHandler);
            AuthToken token = getAuthToken.execute();

            // A null token or null auth info aborts the call with "Invalid Authorization token
            // received" before anything is saved.
            if ((token != null) && (token.getAuthInfo() != null)) {
                //create uddi business entity (provider)
                String businessAuthName = businessContact;
                // The contact name also serves as the entity's authorized name.
                BusinessEntity be = new BusinessEntity();
                if (businessAuthName != null)
                    be.setAuthorizedName(businessAuthName);
                // Under the UDDI save semantics, an empty key asks the registry to create a new
                // entity and assign its key.
                be.setBusinessKey("");
                Name bName = new Name();
                bName.setContent(businessName);
                be.addName(bName);
                if (businessDescription != null) {
                    Description desc = new Description();
                    desc.setContent(businessDescription);
                    be.addDescription(desc);
                }
                String contactUseType = null;
                String emailUseType = null;
                // Only null is checked here. Arguments left at their "" default still produce
                // contact, email, phone and address elements.
                if (businessContact != null) {
                    Contacts cts = new Contacts();
                    Contact ct = new Contact();
                    ct.setPersonName(businessContact);
                    if (contactUseType != null) {
                        ct.setUseType(contactUseType);
                    }
                    if (businessEmail != null) {
                        Email email = new Email();
                        email.setContent(businessEmail);
                        if (emailUseType != null)
                            email.setUseType(emailUseType);
                        ct.addEmail(email);
                    }
                    if (businessPhone != null) {
                        Phone ph = new Phone();
                        ph.setContent(businessPhone);
                        ct.addPhone(ph);
                    }
                    if (businessAddress != null) {
                        Address addr = new Address();
                        AddressLine addrl = new AddressLine();
                        addrl.setContent(businessAddress);
                        addr.addAddressLine(addrl);
                        ct.addAddress(addr);
                    }
                    cts.addContact(ct);
                    be.setContacts(cts);
                }
                //create uddi business services
                BusinessServices bss = new BusinessServices();

                // The first argument may name several definitions. Each name gets its own service,
                // tModel and binding.
                Vector processNames = getProcessNames(processName);

                for (int i = 0; i < processNames.size(); i++) {
                    String processDefName = (String) processNames.elementAt(i);

                    BusinessService bs = new BusinessService();
                    bs.setServiceKey("");
                    //create uddi service
                    String serviceName = "UDDIService" + processDefName;
                    String serviceDescription = "An UDDI Publish Web Service Sample";
                    Name sName = new Name();
                    sName.setContent(serviceName);
                    bs.addName(sName);
                    if (serviceDescription != null) {
                        Description desc = new Description();
                        desc.setContent(serviceDescription);
                        bs.addDescription(desc);
                    }
                    //create uddi tmodel
                    TModel tModel = new TModel();
                    tModel.setTModelKey("");
                    String tModelName = "UDDITModel" + processDefName;
                    String tModelDescription = "UDDITModel Description";
                    String tModelOverviewDoc = "http://modelOverviewDocUrl";
                    Name tName = new Name();
                    tName.setContent(tModelName);
                    tModel.setName(tName);
                    if (tModelDescription != null) {
                        Description desc = new Description();
                        desc.setContent(tModelDescription);
                        tModel.addDescription(desc);
                    }
                    if (tModelOverviewDoc != null) {
                        OverviewDoc od = new OverviewDoc();
                        od.setOverviewURL(tModelOverviewDoc);
                        tModel.setOverviewDoc(od);
                    }
                    // Each tModel is saved immediately with its own call, before the business, so
                    // that its assigned key can be referenced in the binding.
                    SaveTModel saveTModel = new SaveTModel();
                    saveTModel.setAuthInfo(token.getAuthInfo());
                    saveTModel.addTModel(tModel);
                    TModelDetail tmd = saveTModel.execute();
                    String tModelKey = null;
                    // The key comes from the first tModel in the returned detail.
                    if ((tmd != null) && (tmd.getTModelCount() != 0)) {
                        tModelKey = tmd.getTModel()[0].getTModelKey();
                    }
                    // Without a key, publishing stops. tModels saved for earlier names in the list
                    // remain in the registry, because each was saved by its own call.
                    if (tModelKey == null) {
                        throw new Exception("Unable to save tModel");
                    }
                    //create tmodelinstanceinfo
                    TModelInstanceDetails tmid = new TModelInstanceDetails();
                    String tModelInstanceInfoDescription = "TModel InstanceInfo Desc";
                    String instanceDetailsOverviewDoc = "http://instanceDetailsOverviewDocUrl";
                    // The instance info ties the binding to the tModel key just assigned.
                    TModelInstanceInfo tmii = new TModelInstanceInfo();
                    tmii.setTModelKey(tModelKey);
                    if (tModelInstanceInfoDescription != null) {
                        Description desc = new Description();
                        desc.setContent(tModelInstanceInfoDescription);
                        tmii.addDescription(desc);
                    }
                    if (instanceDetailsOverviewDoc != null) {
                        OverviewDoc od = new OverviewDoc();
                        od.setOverviewURL(instanceDetailsOverviewDoc);
                        InstanceDetails id = new InstanceDetails();
                        id.setOverviewDoc(od);
                        id.setInstanceParms("ServiceQNameHttpPort");
                        tmii.setInstanceDetails(id);
                    }
                    tmid.addTModelInstanceInfo(tmii);
                    //create bindingtemplate
                    String accessPointUrl = "http://accessPointUrl";
                    String bindingDescription = "Binding Description";
                    // The access point is marked with the HTTP URL type.
                    AccessPoint ap = new AccessPoint();
                    ap.setURLType(URLType.HTTP);
                    ap.setContent(accessPointUrl);
                    BindingTemplates bts = new BindingTemplates();
                    BindingTemplate bt = new BindingTemplate();
                    if (bindingDescription != null) {
                        Description desc = new Description();
                        desc.setContent(bindingDescription);
                        bt.addDescription(desc);
                    }
                    BindingTemplateChoice btc = new BindingTemplateChoice();
                    btc.setAccessPoint(ap);
                    bt.setBindingTemplateChoice(btc);
                    // An empty binding key, like the empty service and tModel keys, leaves key
                    // assignment to the registry.
                    BindingKey bk = new BindingKey();
                    bk.setContent("");
                    bt.setBindingKey(bk);
                    bt.setTModelInstanceDetails(tmid);
                    bts.addBindingTemplate(bt);
                    bs.setBindingTemplates(bts);
                    bss.addBusinessService(bs);
                }
                // All services collected in the loop are attached before the single business save.
                be.setBusinessServices(bss);
                //call uddi saveBusiness
                SaveBusiness saveBusiness = new SaveBusiness();
                saveBusiness.addBusinessEntity(be);
                saveBusiness.setAuthInfo(token.getAuthInfo());
                saveBusiness.setFaultReceiver(faultHandler);
                // A single SaveBusiness call carries the entity with every service. A null detail
                // is treated as failure.
                BusinessDetail bd = saveBusiness.execute();
                if (bd == null) {
                    throw new Exception("Invalid businessDetail received");
                }
            } else {
                throw new Exception("Invalid Authorization token received");
            }
        }

        /**
         * One handler instance is shared by the GetAuthToken and SaveBusiness calls. No fault
         * receiver is set on SaveTModel.
         */
        FaultHandler faultHandler = new FaultHandler();

        /**
         * Prints SOAP faults received from the UDDI registry
         */
        class FaultHandler implements UddiFaultReceiver {
            /**
             * Faults are printed to standard output.
             */
            public void processFault(SoapFault fault) {
                System.out.println("SoapFault: " + fault.toString());
            }
        }

        /**
         * StringTokenizer treats each character of "|%|" as a separate delimiter and drops empty
         * tokens. For example, "A.process|%|B.process" yields A.process and B.process, and a '%'
         * inside a name would also split it.
         */
        private Vector getProcessNames(String processName) {
            Vector names = new Vector();
            StringTokenizer st = new StringTokenizer(processName, "|%|");
            while (st.hasMoreTokens()) {
                names.addElement(st.nextToken());
            }
            return names;
        }
    }

    /**
     * Formats the given time in the date time format
     * of the default locale.
     *
     * @param millis the time in milliseconds
     * @return the formatted date time string
     */
    public static String dateTimeLongToString(long millis) {

        // Formatted with the default locale's date-time style, as in GetProcessStarters.
        Date start = new Date(millis);
        return DateFormat.getDateTimeInstance().format(start);
    }


    /**
     * Destroys everything in this object.
     * <p>
     * Stops the RV queue dispatching, the AMI session
     * and unregisters the JMX MBean.
     * </p>
     */
    public void destroy() {
        // Marks the state STOPPING before teardown, whatever the earlier state was.
        engineStopping(); //just in case
        if (_queueHandler != null) {
            // Dispatch is stopped before the queue is destroyed. The queue is destroyed only when
            // a handler existed, that is, after initHawk.
            _queueHandler.stopDispatch();

            if (_rvQueue != null) {
                _rvQueue.destroy();
                _rvQueue = null;
            }

            _queueHandler = null;
        }

        // The session is stopped after the queue.
        stopAmiSession();

        if (mBeanServer != null) {
            // Unregistration is tried only when the name is registered. Errors are ignored, and in
            // that case the server reference is kept.
            if (mBeanServer.isRegistered(objectName)) {
                try {
                    mBeanServer.unregisterMBean(objectName);
                    mBeanServer = null;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Stops and releases the session. It is idempotent, because the field is null after the first
     * call.
     */
    void stopAmiSession() {
        // try to gracefully stop
        if (_amiSession != null) {
            try {
                _amiSession.stop(); // just in case
            } catch (AmiException e) {
                // report the exception; the session is released anyway
                System.err.println("EngineHawkMicroagent.stopAmiSession: " + e);
            }
            // Cleared even when stop failed, so a later initHawk or destroy does not reuse the old
            // session.
            _amiSession = null;
        }
    }

    /**
     * If the specified string is null, return an empty string.
     * Otherwise return the specified string.
     */
    static String ensureNonNull(String s) {
        // Used when filling rows, so string columns never carry null.
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }

    /**
     * Returns true if debug tracing is enabled
     */
    boolean debug() {
        // Guards the debug calls so that messages are built only when debug tracing is on.
        return Engine.isDebugTracing();
    }

    /**
     * Output a debug mode string
     */
    void debug(String s) {
        // Writes to the engine's debug tracer.
        Engine.DEBUG_TRACER.println(s);
    }

    /**
     * Output a debug mode stack trace
     */
    void debug(Throwable t) {
        Engine.DEBUG_TRACER.printStackTrace(t);
    }

    // Recoverable jobs
    class GetRecoverableProcesses extends AmiMethod {

        /**
         * Rows are keyed by the job id column, named "Id".
         */
        public final static String JobId = "Id";


        public GetRecoverableProcesses() {
            // Lists the jobs that the pool reports as recoverable.
            super("GetRecoverableProcesses",
                    "Returns a list of potentially recoverable processes",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            returns.addElement(new AmiParameter("Id", "Id", 0L));
            returns.addElement(new AmiParameter("Status", "Status", ""));
            returns.addElement(new AmiParameter("TrackingId", "Tracking Id", ""));
            returns.addElement(new AmiParameter("CustomId", "Custom Id", ""));
            returns.addElement(new AmiParameter("ProcessName", "Process name", ""));
            returns.addElement(new AmiParameter("RestartActivity", "Restart activity", ""));
            return returns;
        }

        public String[] getIndexName() {
            return new String[]{JobId};
        }

        void fillInOneReturnsEntry(AmiParameterList returns, RecoverableJobData job) {
            // Status comes from the faulted flag through getDisplayableStatus.
            returns.addElement(new AmiParameter("Id", job.jobId));
            returns.addElement(new AmiParameter("Status", getDisplayableStatus(job.faulted)));
            returns.addElement(new AmiParameter( "TrackingId", ensureNonNull(job.trackingId)));
            returns.addElement(new AmiParameter( "CustomId", ensureNonNull(job.customId)));
            returns.addElement(new AmiParameter("ProcessName", ensureNonNull(job.processDef)));
            returns.addElement(new AmiParameter("RestartActivity", ensureNonNull(job.restartActivity)));
        }

        public AmiParameterList onInvoke(AmiParameterList inParams) throws AmiException {
            AmiParameterList values = null;
            try {
                values = new AmiParameterList();
                // No jobs yields an empty list, not null, so the caller receives zero rows.
                RecoverableJobData[] jobs = _pool.getRecoverableJobs();
                if (jobs == null || jobs.length == 0) {
                    return values;
                }
                for (int i = 0; i < jobs.length; ++i) {
                    fillInOneReturnsEntry(values, jobs[i]);
                }
            } catch (Exception e) {
                throw new AmiException(5003, e.getMessage());
            }
            return values;
        }

        /**
         * Maps the flag to "faulted" or "interrupted".
         */
        String getDisplayableStatus(boolean faulted) {
            if (faulted) {
                return "faulted";
            }
            return "interrupted";
        }
    }

    class RestartRecoverableProcess extends AmiMethod {

        public RestartRecoverableProcess() {
            // Restarts one recoverable job, or all of them for id 0.
            super("RestartRecoverableProcess",
                    "Restarts specified process",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();
            args.addElement(new AmiParameter("Id", "Process Id to restart", 0L));
            return args;
        }

        public AmiParameterList getReturns() {
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams) throws AmiException {
            try {
                // A one-element array lets a single id and the pool's full id list share the same
                // loop.
                long[] ids = new long[1];

                if (inParams.size() > 0) {
                    AmiParameter param = (AmiParameter)inParams.elementAt(0);
                    ids[0] = getAsLong(param.getValue());
                } else {
                    ids[0] = 0;
                }

                // id 0 means all recoverable processes
                if (ids[0] == 0) {
                    ids = _pool.getRecoverableJobIds();
                }

                // Jobs are restarted one at a time. An exception stops the loop and leaves the
                // later ids untouched.
                for (int j = 0; ids != null && j < ids.length; j++) {
                    _pool.restartRecoverableJob(ids[j]);
                }

            } catch (Exception e) {
                throw new AmiException(5003, e.getMessage());
            }
            return null;
        }
    }

    class RemoveRecoverableProcess extends AmiMethod {

        public RemoveRecoverableProcess() {
            // Removes one recoverable job, or all of them for id 0.
            super("RemoveRecoverableProcess",
                    "Remove specified process",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();
            args.addElement(new AmiParameter("Id", "Process Id to remove", 0L));
            return args;
        }

        public AmiParameterList getReturns() {
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams) throws AmiException {
            try {
                long[] ids = new long[1];

                if (inParams.size() > 0) {
                    AmiParameter param = (AmiParameter)inParams.elementAt(0);
                    ids[0] = getAsLong(param.getValue());
                } else {
                    ids[0] = 0;
                }

                // id 0 means all recoverable processes
                if (ids[0] == 0) {
                    ids = _pool.getRecoverableJobIds();
                }

                for (int j = 0; ids != null && j < ids.length; j++) {
                    // Removal follows the same one-at-a-time rule: the first failure stops the
                    // remaining removals.
                    _pool.removeRecoverableJob(ids[j]);
                }

            } catch (Exception e) {
                throw new AmiException(5003, e.getMessage());
            }
            return null;
        }
    }

    /**
     * Loads the activity-to-resource dependency graph from an XML string.
     */
    class SetActivityResourceDependencyMethod extends AmiMethod {

        public SetActivityResourceDependencyMethod() {
            super("SetActivityResourceDependency", "Sets the activity resource dependency information.",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();
            args.addElement(new AmiParameter("ResourceAssociation", "Resource Association Graph", ""));
            return args;
        }


        public AmiParameterList getReturns() {
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList arg) throws Exception {
            // The single argument is the XML, read by position.
            AmiParameter amiParameter = (AmiParameter) arg.elementAt(0);
            String resourceAssociationXml = (String) amiParameter.getValue();
            IActivityResourceDependencyContainerBuilder builder =
                    new ActivityResourceDependencyContainerBuilder();
            IActivityResourceDependencyContainer container =
                    builder.build(resourceAssociationXml);
            // The container is marked initialized on every call, unlike SetResourceState, which
            // initializes only once.
            container.initialized(true);
            return null;
        }
    }


    /**
     * Loads the resource state graph from an XML string.
     */
    class SetResourceStateMethod extends AmiMethod {

        public SetResourceStateMethod() {
            super("SetResourceState", "Sets the resource state information.",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();
            args.addElement(new AmiParameter("ResourceState", "Resource State Graph", ""));
            return args;
        }


        public AmiParameterList getReturns() {
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList arg) throws Exception {
            AmiParameter amiParameter = (AmiParameter) arg.elementAt(0);
            String resourceStateXml = (String) amiParameter.getValue();
            IResourceStateContainerBuilder builder =
                    new ResourceStateContainerBuilder();
            IResourceStateContainer container =
                    builder.build(resourceStateXml);

            // Initialization and tracer wiring happen only on the first load. Later loads skip
            // this block.
            if(!container.initialized()) {
                container.initialized(true);

                Trace itracer = _pool.infoTracer;

                // The pool's info tracer is attached only when it exists and is on.
                if(itracer!= null && itracer.isOn()) {
                    container.setInfoTracer(itracer);
                }
            }

            return null;
        }
    }

    /**
     * Sets the resource manager state string on the shared instance.
     */
    class SetResourceManagerState extends AmiMethod {

        public SetResourceManagerState() {
            super("SetResourceManagerState", "Sets the state of resource manager.",
                                AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();
            args.addElement(new AmiParameter("ResourceManagerState", "Resource State Graph", ""));
            return args;
        }


        public AmiParameterList getReturns() {
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList arg) throws Exception {

            // The singleton instance receives the argument string unchanged.
            IResourceManagerState resourceManagerState = ResourceManagerState.Instance();
            AmiParameter amiParameter = (AmiParameter) arg.elementAt(0);
            String state = (String) amiParameter.getValue();
            resourceManagerState.setState(state);

            return null;
        }
    }


    /**
     * Lists blocked jobs with their process, activity, job id, resource and resource state.
     */
    class GetBlockedResources extends AmiMethod {

        public GetBlockedResources() {
            super("GetBlockedResources", "Returns Process Name," +
                    "ActivityName,Job Id,Resource Name," +
                    "Resource State of the blocked job.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        /**
         * The index combines process, activity and job id, so each blocked activity of each job is
         * one row.
         */
        public String[] getIndexName() {
            return new String[]{"ProcessName", "ActivityName", "JobId"};
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            returns.addElement(new AmiParameter
                    ("ProcessName", "Name of the Process",
                            ""));
            returns.addElement(new AmiParameter
                    ("ActivityName", "Name of the activity",
                            ""));
            returns.addElement(new AmiParameter
                    ("JobId", "Job Identifier",
                            ""));
            returns.addElement(new AmiParameter
                    ("ResourceName", "Name of the resource",
                            ""));
            returns.addElement(new AmiParameter
                    ("ResourceState", "State of the resource",
                            ""));
            return returns;
        }

        /**
         * Builds one row. The job id comes from the controller, and the state is looked up by
         * resource id.
         */
        void fillInOneReturnsEntry(AmiParameterList values, String resourceId,
                                   IResourceStateContainer resourceStateContainer,
                                   IActivityResourceDependency resourceDependency,
                                   ResourceActivityController resourceActivityController) {

            String jobId = resourceActivityController.getJobId();

            values.addElement(new AmiParameter("ProcessName",
                    ensureNonNull(resourceDependency.getProcessName())));
            values.addElement(new AmiParameter("ActivityName",
                    ensureNonNull(resourceDependency.getActivityId())));
            values.addElement(new AmiParameter("JobId",
                    ensureNonNull(jobId)));
            values.addElement(new AmiParameter("ResourceName",
                    ensureNonNull(resourceId)));

            // getState is called without a null check, so every resource id held by an active
            // controller must have a state in the container.
            IResourceState resourceState = resourceStateContainer.getResourceState(resourceId);

            values.addElement(new AmiParameter("ResourceState",
                    ensureNonNull(resourceState.getState())));
        }

        public AmiParameterList onInvoke(AmiParameterList arg) throws Exception {

            AmiParameterList values = new AmiParameterList();
            IResourceStateContainer resourceStateContainer =
                    ResourceStateContainer.Instance();
            IActivityResourceDependencyContainer activityResourceDependencies =
                    ActivityResourceDependencyContainer.Instance();

            Map resourceActivityControllers =
                    resourceStateContainer.getResourceActivityControllers();
            // The scan holds the map's own lock, so other code that locks the same map cannot
            // change it while it is being iterated.
            synchronized (resourceActivityControllers) {
            Set keys = resourceActivityControllers.keySet();
            // Entries already reported are skipped, so a process, activity and job combination
            // reached through several resources appears once.
            HashSet processedKeys = new HashSet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {

                String key = (String) iter.next();
                ResourceActivityController resourceActivityController =
                        (ResourceActivityController)
                                resourceActivityControllers.get(key);
                // Only active controllers are scanned.
                if (resourceActivityController.isActive()) {
                    Set resourceIds =
                            resourceActivityController.getActivityResourceIds();
                    Iterator riter = resourceIds.iterator();
                    while (riter.hasNext()) {
                        String resourceId = (String) riter.next();
                        IActivityResourceDependency[] resourceDependency
                                = activityResourceDependencies.getResourceDependenciesByResource(resourceId);
                        for (int i = 0; i < resourceDependency.length; i++) {
                            // The key is a plain concatenation. For example, process "P", activity
                            // "Log" and job "12" give "PLog12".
                            String entryKey = resourceDependency[i].getProcessName() +
                                resourceDependency[i].getActivityId() + resourceActivityController.getJobId();
                            if(!processedKeys.contains(entryKey)) {
                                this.fillInOneReturnsEntry
                                (values, resourceId, resourceStateContainer,
                                        resourceDependency[i],
                                        resourceActivityController);
                                processedKeys.add(entryKey);
                            }
                        }
                    }
                }
            }
            }
            return values;
        }


        String getDisplayableStatus(boolean faulted) {
            if (faulted) {
                return "faulted";
            }
            return "interrupted";
        }

    }

    /**
     * Lists blocked activities, optionally for one process, with one row per process and activity
     * pair.
     */
    class GetBlockedActivities extends AmiMethod {

        public GetBlockedActivities() {
            super("GetBlockedActivities", "Returns Process Name and " +
                    "ActivityName,Resource Name," +
                    "Resource State of the blocked job.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();
            args.addElement(new AmiParameter("ProcessName", "Name of the process", ""));
            return args;
        }

        public String[] getIndexName() {
            return new String[]{"ProcessName", "ActivityName"};
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            returns.addElement(new AmiParameter
                    ("ProcessName", "Name of the Process",
                            ""));
            returns.addElement(new AmiParameter
                    ("ActivityName", "Name of the activity",
                            ""));
            returns.addElement(new AmiParameter
                    ("ResourceName", "Name of the resource",
                            ""));
            returns.addElement(new AmiParameter
                    ("ResourceState", "State of the resource",
                            ""));
            return returns;
        }

        void fillInOneReturnsEntry(AmiParameterList values, String resourceId,
                                   IResourceStateContainer resourceStateContainer,
                                   IActivityResourceDependency resourceDependency) {

            values.addElement(new AmiParameter("ProcessName",
                    ensureNonNull(resourceDependency.getProcessName())));
            values.addElement(new AmiParameter("ActivityName",
                    ensureNonNull(resourceDependency.getActivityId())));
            values.addElement(new AmiParameter("ResourceName",
                    ensureNonNull(resourceId)));

            IResourceState resourceState = resourceStateContainer.getResourceState(resourceId);

            values.addElement(new AmiParameter("ResourceState",
                    ensureNonNull(resourceState.getState())));
        }

        public AmiParameterList onInvoke(AmiParameterList arg) throws Exception {
            // The single argument is the process name, used as a filter.
            AmiParameter amiParameter = (AmiParameter) arg.elementAt(0);
            String processName = (String) amiParameter.getValue();
            AmiParameterList values = new AmiParameterList();
            IResourceStateContainer resourceStateContainer =
                    ResourceStateContainer.Instance();
            IActivityResourceDependencyContainer activityResourceDependencies =
                    ActivityResourceDependencyContainer.Instance();

            // The job id is not part of this key, so an activity blocked in many jobs yields a
            // single row.
            HashSet processAndActivityNames = new HashSet();

            Map resourceActivityControllers =
                    resourceStateContainer.getResourceActivityControllers();
            synchronized (resourceActivityControllers) {
            Set keys = resourceActivityControllers.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {

                String key = (String) iter.next();
                ResourceActivityController resourceActivityController =
                        (ResourceActivityController)
                                resourceActivityControllers.get(key);
                if (resourceActivityController.isActive()) {
                    Set resourceIds =
                            resourceActivityController.getActivityResourceIds();
                    Iterator riter = resourceIds.iterator();
                    while (riter.hasNext()) {
                        String resourceId = (String) riter.next();
                        IActivityResourceDependency[] resourceDependency
                                = activityResourceDependencies.getResourceDependenciesByResource(resourceId);
                        for (int i = 0; i < resourceDependency.length; i++) {
                            // An exact process-name match passes, and a null or empty filter
                            // passes everything.
                            if ((processName != null && processName.equals
                                    (resourceDependency[i].getProcessName())) ||
                                    (processName == null) || processName.equals("")) {
                                // The key joins the two names with a hyphen. For example, "P" and
                                // "Log" give "P-Log".
                                String processAndActivityName =
                                        resourceDependency[i].getProcessName() + "-" +
                                        resourceDependency[i].getActivityId();
                                if(!processAndActivityNames.contains(processAndActivityName)) {
                                    processAndActivityNames.add(processAndActivityName);
                                    this.fillInOneReturnsEntry
                                            (values, resourceId, resourceStateContainer,
                                                    resourceDependency[i]);
                                }
                            }
                        }
                    }
                }
            }
            }
            return values;
        }


        String getDisplayableStatus(boolean faulted) {
            if (faulted) {
                return "faulted";
            }
            return "interrupted";
        }

    }

    /**
     * Reactivates one blocked resource, or every resource activity controller when no name is
     * given.
     */
    class ResumeBlockedResource extends AmiMethod {

        public ResumeBlockedResource() {
            super("ResumeBlockedResource", "Command to resume blocked resource.",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {

            AmiParameterList args = new AmiParameterList();
            args.addElement(new AmiParameter("ResourceName", "Name of the resource", ""));
            return args;
        }


        public AmiParameterList getReturns() {
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList arg) throws Exception {

            AmiParameter amiParameter = (AmiParameter) arg.elementAt(0);
            String resourceId = (String) amiParameter.getValue();
            IResourceStateContainer resourceStateContainer =
                    ResourceStateContainer.Instance();

            // A non-empty id changes only that resource. An unknown id is ignored.
            if (resourceId != null && !resourceId.equals("")) {
                IResourceState resourceState = resourceStateContainer.
                        getResourceState(resourceId);

                if (resourceState != null) {
                    // The state is set before the controller is notified, so the notification sees
                    // "active".
                    resourceState.setState("active");
                    resourceStateContainer.notifyResourceActivityController
                            (resourceState);
                }
            } else {
                // An empty or null name enables every resource activity controller.
                resourceStateContainer.enableALLResourceActivityControllers();
            }

            return null;
        }
    }

    /**
     * Lists the JDBC connections that the pool manager reports, one row each.
     */
    class ListDbConnections extends AmiMethod {

        public ListDbConnections() {
            super("ListDbConnections", "List all the DB Connections used in Engine.",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public String[] getIndexName() {
            // The index uses all five columns.
            return new String[]{"Connection-State", "Connection-Name", "User-Name", "Connection-Owner", "Idle-Time"};
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            returns.addElement(new AmiParameter
                    ("Connection-State", "State of Connection",
                            ""));
            returns.addElement(new AmiParameter
                    ("Connection-Name", "Name of the Connection",
                            ""));
            returns.addElement(new AmiParameter
                    ("User-Name", "Name of the User",
                            ""));
            returns.addElement(new AmiParameter
                    ("Connection-Owner", "Owner of Connection",
                            ""));
            returns.addElement(new AmiParameter
                    ("Idle-Time", "Idle Time of Connection",
                            0L));
            return returns;
        }

        public AmiParameterList onInvoke(AmiParameterList arg) throws Exception {

            AmiParameterList returns = new AmiParameterList();

            try {
                List metrics = new ArrayList();

                // traceConnections fills the supplied list, which is then read back in order.
                JDBCPoolManager.traceConnections(metrics);
                Iterator<JDBCConnectionMetricData> itr = metrics.iterator();

                while (itr.hasNext()) {
                    JDBCConnectionMetricData jdbcData = itr.next();
                    fillInOneReturnsEntry(returns, jdbcData);

                }
            } catch (Exception caughtException) {
                throw new AmiException(5003, caughtException.getMessage());
            }
            return returns;
        }

        void fillInOneReturnsEntry(AmiParameterList returns, JDBCConnectionMetricData jdbcData) {
            // A connection with an owner is reported as Active and one without as Idle.
            if (jdbcData.getOwner() != null) {
                returns.addElement(new AmiParameter
                        ("Connection-State", "State of Connection",
                                "Active"));
            } else
                returns.addElement(new AmiParameter
                        ("Connection-State", "State of Connection",
                                "Idle"));
            returns.addElement(new AmiParameter
                    ("Idle-Time", "Idle Time of Connection",
                            jdbcData.getIdleTime()));
            returns.addElement(new AmiParameter
                    ("Connection-Name", "Name of the Connection",
                            ensureNonNull(jdbcData.getKey())));
            returns.addElement(new AmiParameter
                    ("User-Name", "Name of the User",
                            ensureNonNull(jdbcData.getSubkey())));
            returns.addElement(new AmiParameter
                    ("Connection-Owner", "Owner of Connection",
                            ensureNonNull(jdbcData.getOwner())));

        }

    }

    class ResumeHibernatedProcess extends AmiMethod {

        public ResumeHibernatedProcess() {
            // Restarts one hibernated job by id.
            super("ResumeHibernatedProcess",
                    "Restarts specified process",
                    AmiConstants.METHOD_TYPE_ACTION);
        }

        public AmiParameterList getArguments() {
            AmiParameterList args = new AmiParameterList();
            args.addElement(new AmiParameter("Id", "Process Id to restart", 0L));
            return args;
        }

        public AmiParameterList getReturns() {
            return null;
        }

        public AmiParameterList onInvoke(AmiParameterList inParams) throws AmiException {
            try {
                // The array form matches the recoverable-job methods. The loop runs only when a
                // non-zero id was given.
                long[] ids = new long[1];

                if (inParams.size() > 0) {
                    AmiParameter param = (AmiParameter)inParams.elementAt(0);
                    ids[0] = getAsLong(param.getValue());
                } else {
                    ids[0] = 0;
                }

                // id 0 restarts nothing
                if (ids[0] == 0) {
                    ids = null;
                }

                // Each id is restarted through the pool's hibernated-job call.
                for (int j = 0; ids != null && j < ids.length; j++) {
                    _pool.restartHibernatedJob(ids[j]);
                }

            } catch (Exception e) {
                throw new AmiException(5003, e.getMessage());
            }
            return null;
        }
    }

    /**
     * Rows are keyed by the job id column, named "Id".
     */
    class GetHibernatedProcesses extends AmiMethod {

        public final static String JobId = "Id";


        public GetHibernatedProcesses() {
            // Lists the jobs that the pool reports as hibernated.
            super("GetHibernatedProcesses",
                    "Returns a list of potentially recoverable processes",
                    AmiConstants.METHOD_TYPE_INFO);
        }

        public AmiParameterList getArguments() {
            return null;
        }

        public AmiParameterList getReturns() {
            AmiParameterList returns = new AmiParameterList();
            returns.addElement(new AmiParameter("Id", "Id", 0L));
            returns.addElement(new AmiParameter("Status", "Status", ""));
            returns.addElement(new AmiParameter("TrackingId", "Tracking Id", ""));
            returns.addElement(new AmiParameter("CustomId", "Custom Id", ""));
            returns.addElement(new AmiParameter("ProcessName", "Process name", ""));
            returns.addElement(new AmiParameter("RestartActivity", "Restart activity", ""));
            return returns;
        }

        public String[] getIndexName() {
            return new String[]{JobId};
        }

        void fillInOneReturnsEntry(AmiParameterList returns, RecoverableJobData job) {
            returns.addElement(new AmiParameter("Id", job.jobId));
            // Every row reports the fixed status "Hibernated" rather than one derived from the
            // faulted flag.
            returns.addElement(new AmiParameter("Status", "Hibernated"));
            returns.addElement(new AmiParameter( "TrackingId", ensureNonNull(job.trackingId)));
            returns.addElement(new AmiParameter( "CustomId", ensureNonNull(job.customId)));
            returns.addElement(new AmiParameter("ProcessName", ensureNonNull(job.processDef)));
            returns.addElement(new AmiParameter("RestartActivity", ensureNonNull(job.restartActivity)));
        }

        public AmiParameterList onInvoke(AmiParameterList inParams) throws AmiException {
            AmiParameterList values = null;
            try {
                values = new AmiParameterList();
                // No jobs yields an empty list, not null.
                RecoverableJobData[] jobs = _pool.getHibernatedJobs();
                if (jobs == null || jobs.length == 0) {
                    return values;
                }
                for (int i = 0; i < jobs.length; ++i) {
                    fillInOneReturnsEntry(values, jobs[i]);
                }
            } catch (Exception e) {
                throw new AmiException(5003, e.getMessage());
            }
            return values;
        }

        String getDisplayableStatus(boolean faulted) {
            if (faulted) {
                return "faulted";
            }
            return "interrupted";
        }
    }
}
