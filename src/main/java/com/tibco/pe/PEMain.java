/*
 * Starts and controls a process engine, either from the command line through main or embedded in a
 * host that calls the constructors, connect and the DebugController methods. Startup parses
 * arguments into argvProps and repoSpec, then builds one EngineProperties set from defaults,
 * property files, argument properties and optional extra properties. It then fills in data-manager
 * and database settings, creates the tracers and the repository loader, and builds a
 * JobPoolCreator that owns the job pool. After init, most public methods simply forward to that
 * JobPoolCreator, so they need init to have run first. The static tracers and the static pe
 * reference are shared with main, shutdown and handleException, and each instance that starts
 * overwrites them.
 */
package com.tibco.pe;

import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.vfile.VFileFactory;
import com.tibco.pe.core.DebugController;
import com.tibco.pe.core.Engine;
import com.tibco.pe.core.JobListener;
import com.tibco.pe.core.JobPool;
import com.tibco.pe.core.JobPoolCreator;
import com.tibco.pe.core.JobPoolEvent;
import com.tibco.pe.core.JobPoolListener;
import com.tibco.pe.core.JobStats;
import com.tibco.pe.core.RepoLoader;
import com.tibco.pe.core.TMWrapper;
import com.tibco.pe.debug.DebugInfo;
import com.tibco.pe.dm.DBConnectionPool;
import com.tibco.pe.dm.DBGlobalDataManager;
import com.tibco.pe.dm.DBItemDataManager;
import com.tibco.pe.dm.DBJobDataManager;
import com.tibco.pe.dm.DBNameDataManager;
import com.tibco.pe.dm.FileGlobalDataManager;
import com.tibco.pe.dm.FileItemDataManager;
import com.tibco.pe.dm.FileJobDataManager;
import com.tibco.pe.dm.FileLocalDataManager;
import com.tibco.pe.dm.FileNameDataManager;
import com.tibco.pe.dm.HibernateDBConnectionPool;
import com.tibco.pe.dm.HibernateDBJobDataManager;
import com.tibco.pe.ema.EMAdvisorInterfaceInitializer;
import com.tibco.pe.ema.IEMAdvisorInterfaceInitializer;
import com.tibco.pe.hawk.EngineHawkMicroagent;
import com.tibco.pe.plugin.PluginProperties;
import com.tibco.pe.plugin.ServiceAgent;
import com.tibco.pe.plugin.SharedClassLoader;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.plugin.transaction.BWTransactionManager;
import com.tibco.pe.plugin.transaction.BWXAResource;
import com.tibco.pe.remoteDebug.RMIDebugControllerImpl;
import com.tibco.pe.util.EngineProperties;
import com.tibco.sax.SaxSupport;
import com.tibco.sdk.MServiceState;
import com.tibco.sdk.tools.MFileSink;
import com.tibco.share.bus.BusTibrvProcTransport;
import com.tibco.share.bus.BusTibrvdTransport;
import com.tibco.share.ft.FtTibrvCore;
import com.tibco.share.log.MessageBundleManager;
import com.tibco.share.util.Trace;
import com.tibco.xml.TIBCOXMLVersion;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.parsers.xmlfactories.XMLParsersFactory;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.xpath.VariableList;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.transaction.TransactionManager;
import javax.xml.parsers.FactoryConfigurationError;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Implements DebugController, so a debugger or embedding host drives the engine through the same
 * object that started it; nearly every interface method delegates to jpServer.
 */
public class PEMain implements DebugController {
    boolean listModel = false;
    boolean exitPrompt = false;
    /**
     * Seconds after startup before the process exits, set by -q; the default -1 disables this, and
     * 0 exits as soon as init finishes.
     */
    int quitTime = -1;
    /**
     * Prefix for the trace publish subjects in the default properties; handleArgs sets it to the
     * host name plus a dot when empty, so the Properties constructors, which skip handleArgs,
     * leave it empty.
     */
    protected String subjPrefix = "";
    /**
     * Property file paths in command-line order; all are loaded into one Properties, so a key in a
     * later file replaces the same key from an earlier one.
     */
    protected Vector propFiles = new Vector();
    /**
     * The single positional argument; init copies it into tibco.repourl, and a second positional
     * argument is a parse error.
     */
    protected String repoSpec = null;
    /**
     * When true, init starts the pool itself; connect clears it so that the first start() does the
     * starting instead.
     */
    boolean activeOnStart = true;
    JobPoolCreator jpServer;
    RepoLoader repoLoader;
    /**
     * Held only until jpServer exists; init passes it to the JobPoolCreator, and setModels
     * forwards directly after that.
     */
    Vector models = null;
    VFileFactory vFileFactory = null;
    ObjectProvider objectProvider = null;
    ClassLoader classLoader = null;
    boolean quietMode = false;
    /**
     * Holds every -key value pair that checkOption does not recognise, with the dash removed, or
     * the whole caller set in the Properties constructors; it is merged over the file properties.
     */
    Properties argvProps = new Properties();
    String name;
    String deployment;
    String domain = null;
    public static Trace errTracer = null;
    public static Trace infoTracer = null;
    public static Trace warnTracer = null;
    public static Trace startupTracer = null;
    /**
     * The instance most recently passed through pemain; shutdown and handleException read it.
     */
    static PEMain pe;
    boolean noinit = false;
    boolean testMode = false;
    /**
     * Set only by main; decides whether bad arguments, -h and -version end the process or come
     * back to the caller as an exception or a return.
     */
    public static boolean isMain = false;
    MBeanServer mBeanServer;
    MBeanServer mContainerMBeanServer;
    /**
     * Transaction manager supplied by a host; when non-null, init wraps it and registers
     * transaction resource providers with it.
     */
    TransactionManager AMX_tm;
    /**
     * When the amx.bwsenode property is true, init skips bootstrapping the XML parser factories.
     */
    private boolean bwsenode;

    /**
     * Command-line entry. Any Throwable from construction is logged to logs/<engine name>.log, or
     * to logs/engine.log if no instance or name exists yet, and the process exits with -1. If the
     * logging fails too, only the original stack trace is printed.
     */
    public static void main(String[] argv) {
        isMain = true;
        try {
            new PEMain(argv);
        } catch (Throwable e) {
            try {
                if (pe != null && pe.name != null)
                    handleException("logs/" + pe.name + ".log", e);
                else
                    handleException("logs/engine.log", e);
            } catch (Throwable e2) {
                e.printStackTrace();
            }
            System.exit(-1);
        }
    }

    /**
     * Sets service state 3 and shuts down the pool of the last started instance; pemain sets
     * states 1 and 2 during startup. Exceptions, including one from a missing instance or pool,
     * are swallowed.
     */
    public static void shutdown() {
        MServiceState.set(3);

        try {
            pe.jpServer.shutdown();
        } catch(Exception e) {}
    }

    /**
     * Used after a startup failure: if init never got far enough to create the error tracer, one
     * is created on the given log file and the stack trace is printed as well; the exception is
     * then logged through JobPool.
     */
    static void handleException(String fileName, Throwable e) throws Exception {
        if(errTracer == null) {
            errTracer = new Trace("errorRole", fileName, "BW."+pe.name);
            e.printStackTrace();
        }
        JobPool.logException(null, null, e, errTracer, null);
    }

    /////////////////////////////////////////////////////////////////////////
    // public methods for embedded use
    /////////////////////////////////////////////////////////////////////////

    public PEMain() throws Exception { }

    /**
     * Keeps a repository reference for init to pass to the RepoLoader and turns on test mode,
     * which skips job recording; nothing starts until connect is called.
     */
    public PEMain(VFileFactory vFileFactory, ObjectProvider objectProvider,
                  ClassLoader classLoader) throws Exception {
        this.vFileFactory = vFileFactory;
        this.objectProvider = objectProvider;
        this.classLoader = classLoader;
        testMode = true;
    }

    /**
     * Parses the arguments, then starts. In main mode a parse error prints the message and usage
     * and returns an unstarted object, so main does not exit with an error; otherwise the error
     * propagates to the caller.
     */
    public PEMain(String[] argv) throws Exception {
        try {
            handleArgs(argv);
        } catch(Exception ex) {
            if(isMain) {
                System.out.println(ex.getLocalizedMessage());
                System.out.println("");
                usage();
                return;
            } else throw ex;
        }
        pemain();
    }

    public PEMain(Properties props) throws Exception {
        this(props, null);
    }

    /**
     * Uses props as argvProps directly and skips argument parsing, so subjPrefix stays empty and
     * no repository spec or property files come from arguments. The log sink is installed before
     * pemain so that init's tracing can use it.
     */
    public PEMain(Properties props, MFileSink logFileSink) throws Exception {
        argvProps = props;
        Trace.setLogFileSink(logFileSink);
        pemain();
    }

    /**
     * pe is set before init so that the static handlers can reach this instance if init throws.
     * The service state is 1 while init runs and 2 after it returns, and only then is the
     * microagent told the engine is running.
     */
    private void pemain() throws Exception {
        pe = this;
        MServiceState.set(1);
        init();
        MServiceState.set(2);
        if(jpServer.getPool().hawkMicroagent != null)
            jpServer.getPool().hawkMicroagent.engineRunning();
    }

    public void setQuietMode(boolean quietMode) {
        this.quietMode = quietMode;
    }

    public boolean getQuietMode() {
        return quietMode;
    }

    /**
     * Takes effect only if called before init. init uses this server for JMX even when Jmx.Enabled
     * is false; when Jmx.Enabled is true, init may replace it.
     */
    public void setMBeanServer(MBeanServer mBeanServer)
    {
        this.mBeanServer=mBeanServer;
    }

    /**
     * A non-null value keeps init from relaunching the engine into a container, and it is passed
     * to the microagent's initHawk.
     */
    public void setContainerMBeanServer(MBeanServer mBeanServer)
    {
        this.mContainerMBeanServer=mBeanServer;
    }
    public MBeanServer getContainerMBeanServer(MBeanServer mBeanServer)
    {
        return mContainerMBeanServer;
    }
    public void setTransactionManager(TransactionManager tm)
    {
        this.AMX_tm=tm;
    }

    public void setCustomCodeClassLoader(ClassLoader customCodeCL) {
        SharedClassLoader.setCustomCodeClassLoader(customCodeCL);
    }

    public void setUserContextClassLoader(ClassLoader userCtxCL) {
        Trace.setUserCtxClassLoader(userCtxCL);
    }

    private void init() throws Exception {
        init(null);
    }

    /**
     * Order matters here. The tracers read Engine.props, updateProps reads deployment and domain,
     * updateHibernateProps reads the db path set by updateProps, and the job pool needs the
     * repository loader.
     */
    private void init(Properties additionalProperties) throws Exception {
        // These Engine flags are static, so they are copied before anything reads them.
        Engine.noinit = noinit;
        Engine.testMode = testMode;

        String hostName = getHost();
        Trace.setHostName(hostName);
        Properties jp = getDefaultProperties();
        EngineProperties props = new EngineProperties(jp);


        // Layers are merged in this order: defaults, property files, argument properties, extra
        // properties; where keys clash, this order decides the value a key ends with.
        Properties temp = new Properties();
        loadPropertyFiles(temp);
        props.mergeProperties(temp);

        props.mergeProperties(argvProps);

        if (additionalProperties != null) {
            props.mergeProperties(additionalProperties);
        }

        // Runs after all merging, so java.property.* keys from any layer can become system
        // properties before the rest of startup reads them.
        setSystemProperties(props);

        // A repository spec on the command line is written over any tibco.repourl from the files
        // or arguments.
        if (repoSpec != null) {
            props.put("tibco.repourl", repoSpec);
        }

        name = props.getString("name");
        // With no name property or -name argument, the host name is used; for example, host
        // build01 gives the engine name build01.
        if (name == null) {
            name = hostName;
            props.setProperty("name", name);
        }
        // With fault tolerance on, the group name (default: the engine name) becomes the
        // deployment default, and the subject is only printed. Without it, GroupName is forced to
        // the engine name, which updateProps uses for the work directory.
        boolean ftMode = props.getBoolean("Engine.FT.UseFT", false);
        String ftName = name;
        if (ftMode) {
            ftName = props.getString("Engine.FT.GroupName", name);
            String ftSubject = props.getString("Engine.FT.Subject",
                    "FT." + ftName);
            System.out.println("Using FT, group name = " + ftName
                    + ", subject = "
                    + ftSubject);
        } else {
            props.setProperty("Engine.FT.GroupName", name);
        }

        // A group name chosen for fault tolerance therefore also becomes the default table prefix
        // and transaction table name in updateProps.
        deployment = props.getString("tibco.deployment", ftName);
        domain = props.getString("tibco.domain");
        // Reset here; updateProps sets it to true when Engine.UseDatabase is anything other than
        // false.
        Engine.useDB = false;

        // Runs before Engine.props is assigned and before the tracers exist, so it reports to
        // standard output.
        updateProps(props);
        Engine.props = props;

        bwsenode = props.getBoolean("amx.bwsenode", bwsenode);
        if (!bwsenode) {
            XMLParsersFactory.bootstrapFactories();
        }

        // The current field value is the fallback; when quiet mode ends up on, Quiet is written
        // back as true so later readers of Engine.props see it.
        quietMode = Engine.props.getBoolean("Quiet", quietMode);
        if (quietMode) {
            Engine.props.put("Quiet", "true");
        }
        MessageBundleManager.init();
        initlog4jSystem();

        // These tracers are created only once Engine.props holds the merged set, because each
        // reads its own Trace.* branch; the startup tracer below is the same object as the debug
        // tracer.
        errTracer = JobPoolCreator.createTrace("errorRole",
                Engine.props.getBranch("Trace.Error"), name);
        infoTracer = JobPoolCreator.createTrace("infoRole",
                Engine.props.getBranch("Trace.Info"), name);
        warnTracer = JobPoolCreator.createTrace("warnRole",
                Engine.props.getBranch("Trace.Warn"),
                name);
        Engine.DEBUG_TRACER = JobPoolCreator.createTrace("debugRole",
                Engine.props.getBranch("Trace.Debug"), name);
        Engine.setDebugTracing(Engine.props.getBoolean("Trace.Engine", false), Engine.props.getInt("Trace.Engine.Level", 0));
        //Startup tracer
        startupTracer = Engine.DEBUG_TRACER;
        boolean doStartupTracing = Engine.props.getBoolean("Trace.Startup", false);
        Engine.setStartupTracing(doStartupTracing);
        if (!quietMode)
            System.out.println("Using XMLReader "
                    + SaxSupport.getXMLReader().getClass().getName());


        if (quietMode) {
            infoTracer.off();
        }

        // An expired build stops startup with the expiration message as the exception text; a
        // build that will expire later only logs a warning.
        String expirationDate = PEVersion.getExpirationDate();
        if (ExpirationCheck.hasExpirationDate(expirationDate)) {
            if (ExpirationCheck.hasExpired(expirationDate)) {
                throw new Exception(ExpirationCheck.getExpirationMessage(expirationDate));
            } else {
                warnTracer.trace("BWENGINE-299999", "warnRole", "BW_Core",
                        ExpirationCheck.getExpirationMessage(expirationDate));
            }
        }

        if (infoTracer.isOn()) {
            infoTracer.trace(TraceMessageBW.build("BWENGINE-300001",
                    PEVersion.getVersion()));
            // get the plugin version
            Method getVersion = null;
            Class[] parmTypes = new Class[0];
            try {
                // The plugin version is read by reflection, and any failure, such as the class
                // being absent, is ignored so that startup continues without that trace line.
                Class pluginVersions = getClass().getClassLoader().loadClass("com.tibco.plugin.PluginsVersion");
                getVersion = pluginVersions.getMethod("getVersion", parmTypes);

                if (getVersion != null) {
                    Object[] args = new Object[0];
                    String version = (String) getVersion.invoke(null, args);
                    infoTracer.trace(TraceMessageBW.build("BWENGINE-300009",
                            version));
                }
            } catch (Exception e) {
            }

            infoTracer.trace(TraceMessageBW.build("BWENGINE-300010",
                    TIBCOXMLVersion.getBuildString()));
            infoTracer.trace(TraceMessageBW.build("BWENGINE-300011",
                    System.getProperty("java.vm.name"),
                    System.getProperty("java.vm.version")));
            infoTracer.trace(TraceMessageBW.build("BWENGINE-300012",
                    System.getProperty("os.arch"),
                    System.getProperty("os.name"),
                    System.getProperty("os.version")));

        }

        // The shared class loader is reset once here and then locked against further resets.
        SharedClassLoader.reset();
        SharedClassLoader.allowReset = false;

        // For embedded use the loader gets the repository reference from the three-argument
        // constructor; otherwise it works from the properties, including tibco.repourl.
        repoLoader = new RepoLoader(errTracer, startupTracer);
        if (vFileFactory != null)
            repoLoader.setRepoReference(vFileFactory, objectProvider);

        Trace.setProjectName(repoLoader.repoAgent.getProjectName());

        if (infoTracer.isOn()) {

            infoTracer.trace(TraceMessageBW.build("BWENGINE-300013",
                    Engine.props.getString("RV_Encoding")));
        }

        Engine.props = props;

        PluginProperties.init();
        BWXAResource.m_debugInit = false;

        // With Trace.Startup on, the full property listing is collected in memory and written to
        // the startup tracer as one message.
        if (Engine.isStartupTracing()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(buf);
            pw.println("listing engine and system properties:");
            PluginProperties.list(pw);
            pw.flush();
            String st = buf.toString();
            startupTracer.debug(st);
        }

        // Set only when exactly one property file is known; this includes properties.cfg when
        // loadPropertyFiles added it as the default.
        String propFileName = null;
        if (propFiles != null && propFiles.size() == 1) {
            propFileName = (String) propFiles.get(0);
        }
        //check if we are running in a container
        String containerName = Engine.props.getProperty("bw.container.service");
        // Relaunch happens only when the container service name is non-blank, exactly one property
        // file is known and no container MBean server was supplied. The process then exits with 0
        // whether or not the launch worked; a failure is only logged by launchMeInContainer.
        if (containerName != null && !"".equals(containerName.trim()) && propFileName != null && mContainerMBeanServer == null) {
            if (launchMeInContainer(containerName, name, propFileName)) {
                infoTracer.trace(TraceMessageBW.build("BWENGINE-300022", containerName));
            }
            //close the engine itself
            System.exit(0);
        }


        // Any models stored by setModels before init go into the creator here.
        jpServer = new JobPoolCreator(repoLoader, activeOnStart, models,
                classLoader, startupTracer);
        String hawkEnabled = props.getProperty("Hawk.Enabled");

        // The microagent is always created, because destroy, pemain and initJmx reach it through
        // the pool. initHawk runs only for true or local in any case, and local is the default
        // from getDefaultProperties.
        jpServer.getPool().hawkMicroagent = new EngineHawkMicroagent(
                jpServer.getPool(),
                this,
                quietMode, startupTracer);
        if (hawkEnabled != null &&
                (hawkEnabled.equalsIgnoreCase("true")
                        || hawkEnabled.equalsIgnoreCase("local"))) {
            jpServer.getPool().hawkMicroagent.initHawk(quietMode,
                    startupTracer, this.mContainerMBeanServer);
        }

        //JMX support
        boolean jmxEnabled = props.getBoolean("Jmx.Enabled", false);
        if (jmxEnabled) {
            // Among the registered MBean servers, the last one whose default domain equals the
            // given name wins. If none matches, mBeanServer keeps any value from setMBeanServer.
            if (props.getBoolean("amx.mbeanServer", false)) {
                ArrayList<MBeanServer> findMBeanServer = MBeanServerFactory.findMBeanServer(null);
                if (findMBeanServer != null) {
                    for (MBeanServer beanServer : findMBeanServer) {
                        if (beanServer.getDefaultDomain().equals("com.tibco.amx.platform")) {
                            this.mBeanServer = beanServer;
                        }
                    }
                }
            } else
                this.mBeanServer = ManagementFactory.getPlatformMBeanServer();
        }

        // Also reached with a server from setMBeanServer when Jmx.Enabled is false.
        if (mBeanServer != null) {
            jpServer.getPool().hawkMicroagent.initJmx(quietMode, startupTracer,
                    mBeanServer);
        }

        //Set up AMXTransactionManagerWrapper if a transaction manager was supplied

        if (AMX_tm != null) {

            // The wrapper class is loaded by name, so the engine does not need it at compile time.
            // The cast below requires that it implement BWTransactionManager, and any reflection
            // failure aborts init.
            Class AMXTmWrapper = Class.forName("com.tibco.plugin.transaction.amx.AMXTransactionManagerWrapper");
            Method setTmMethod = AMXTmWrapper.getMethod("setTransactionManager", new Class[]{TransactionManager.class});
            Method getTmNamemethod = AMXTmWrapper.getMethod("getTransactionManagerName", new Class[]{});
            Object AMXTmWrapperInstance = AMXTmWrapper.newInstance();

            setTmMethod.invoke(AMXTmWrapperInstance, new Object[]{AMX_tm});

            String tmName = (String) getTmNamemethod.invoke(AMXTmWrapperInstance, null);

            TMWrapper tm = new TMWrapper(tmName, (BWTransactionManager) AMXTmWrapperInstance, Engine.getEngineContext());
            tm.registerTransactionResourceProviders();
        }

        // Bootstrapping the advisor control
        String EMAdvisorState = Engine.props.getProperty("bw.engine.emaEnabled");
        // Unlike Hawk.Enabled, this value must be exactly true, in lower case.
        if (EMAdvisorState != null && EMAdvisorState.equals("true")) {
            IEMAdvisorInterfaceInitializer initializer = EMAdvisorInterfaceInitializer
                    .Instance();
            initializer.init(jpServer.getPool().getWorkflowLoader());
        }
        //End Advisor Control


        boolean jobRecordEnabled = props.getBoolean("JobRecording.Enabled",
                false);
        // Job recording is skipped in test mode, meaning the embedded three-argument constructor.
        if (!testMode && jobRecordEnabled) {
            DebugInfo jobRecorder = new DebugInfo(null);
            jobRecorder.setEngine(this, name, props.getProperty("db"));
        }

        // When connect has cleared activeOnStart, the pool stays stopped until start() is called.
        if (activeOnStart) {
            jpServer.getPool().startNotFT();
        }

        if (exitPrompt) {
            ReadResponse reader = new ReadResponse();
            reader.start();
        }

        // Example: -q 30 waits 30000 ms on this object's monitor, then exits; -q 0 exits at once.
        // Either way the code below this block is not reached.
        if (0 <= quitTime) {
            if (0 < quitTime)
                synchronized (this) {
                    wait(quitTime * 1000L);
                }
            System.exit(0);
        }
        // Creates an RMI registry on RemoteDebugPort, defaulting to the standard registry port
        // 1099, and binds the debug controller under RemoteDebugName, defaulting to the engine
        // name. A port already in use or a name already bound makes init throw.
        if (Engine.props.getBoolean("RemoteDebugEnabled", false)) {
            int port = Engine.props.getInt("RemoteDebugPort", Registry.REGISTRY_PORT);
            String registryName = Engine.props.getString("RemoteDebugName", name);
            Registry registry = LocateRegistry.createRegistry(port);
            RMIDebugControllerImpl remoteDebugController =
                    new RMIDebugControllerImpl(port, this, false);
            registry.bind(registryName, remoteDebugController);
        }
    }

    /**
     * Runs only after -log4j has set Trace.log4j. A blank or missing bw.log4j.configuration leaves
     * log4j unconfigured by this method.
     */
    private void initlog4jSystem() {
        if (!Trace.log4j) return;

        String configurationOptionStr = null;

        System.out.println("Configuring log4j system");

        configurationOptionStr = Engine.props.getFilename("bw.log4j.configuration");

        if (configurationOptionStr != null &&
                !"".equals(configurationOptionStr.trim())) {
            System.out.println("Configuring log4j system using:" + configurationOptionStr);
            // This log4j system property stops log4j from running its own default configuration
            // search, so only the file named here is used.
            System.setProperty("log4j.defaultInitOverride", "true");

            File file = new File(configurationOptionStr);
            try {
                String filename =
                        file.getAbsolutePath();

                System.out.println("Using file [" + file + "] for automatic log4j configuration.");

                // A name ending in .xml is read as an XML configuration; any other name is read as
                // a properties file.
                if (filename != null && configurationOptionStr.endsWith(".xml")) {
                    DOMConfigurator.configure(configurationOptionStr);
                } else {
                    PropertyConfigurator.configure(configurationOptionStr);
                }
            } catch (FactoryConfigurationError e) {
                System.out.println("Error during log4j configuration using using file [" + file +
                        "].");
                e.printStackTrace();
            }

        }

    }

    /**
     * With both amx.bwsenode and waitforCheckpoints set, the pool gets a delayed shutdown of up to
     * maxDelay (default 60) and jpServer is kept. Otherwise jpServer is destroyed and cleared, so
     * a second call does nothing; exceptions are only printed.
     */
    @Override
    public void destroy() {
        try {
            if (Engine.props.getBoolean("amx.bwsenode", false)
                    && Engine.props.getBoolean("waitforCheckpoints",
                    false)) {
                jpServer.getPool().delayedShutdown(
                        Engine.props.getInt("maxDelay", 60), true);
            } else {
                if (jpServer != null) {
                    jpServer.destroy();
                    jpServer = null;
                }
            }
        } catch (Exception e) {
            System.err.println("PEMain.destroy: exception " + e);
        }
    }

    /**
     * Before init the models are kept for the JobPoolCreator constructor; after init they go
     * straight to it and the local copy is cleared.
     */
    public void setModels(Vector models) {
        if (jpServer != null) {
            jpServer.setModels(models);
            this.models = null;
        } else {
            this.models = models;
        }
    }

    /**
     * Creates the job from XML input, then resumes it so that it runs, and returns the id from
     * createProcess.
     */
    public long invokeProcess(String processName, String inputXML)
            throws Exception {
        long id = jpServer.createProcess(processName, inputXML);
        jpServer.resumeProcess(id);
        return id;
    }

    public long invokeProcessWithReply(String processName, String inputXML,
                                       Object replyContext) throws Exception {
        long id = jpServer.createProcessWithReply(processName, inputXML,
                replyContext);
        jpServer.resumeProcess(id);
        return id;
    }

    public Object addAgent(String name, Object agent) throws Exception {
        return jpServer.addAgent(name, (ServiceAgent) agent);
    }

    /**
     * For a debugger: parses arguments and runs init with activeOnStart false, so the pool is
     * built but not started until start().
     */
    @Override
    public void connect(String[] argv) throws Exception {
        handleArgs(argv);
        activeOnStart = false;
        init();
    }
    /**
     * additionalProperties are merged last inside init and merged into Engine.props once more
     * after init returns.
     */
    public void connect(String[] argv, Properties additionalProperties) throws Exception {
        handleArgs(argv);
        activeOnStart = false;
        init(additionalProperties);
        if ( Engine.props != null ) {
           Engine.props.mergeProperties(additionalProperties);
        }
    }
    /////////////////////////////////////////////////////////////////////////
    // public methods required by DebugController class
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void start() throws Exception {
        // If init already started the pool, this calls jpServer.start(). Otherwise it makes the
        // first startNotFT call and sets the flag, so later calls take the first branch.
        if (activeOnStart) {
            jpServer.start();
        } else {
            jpServer.getPool().startNotFT();
            activeOnStart = true;
        }
    }

    @Override
    public void suspend() throws Exception {
        jpServer.suspend();
    }

    @Override
    public void updateConfig() throws Exception {
        // With a repository reference (the embedded constructor), models are cleared and the
        // loader gets a commit event to reload; otherwise the JobPoolCreator updates itself.
        if (vFileFactory != null) {
            jpServer.setModels(null);
            repoLoader.onCommitEvent(null);
        } else {
            jpServer.updateConfig();
        }
    }

    @Override
    public void addJobPoolListener(JobPoolListener listener) throws Exception {
        jpServer.addJobPoolListener(listener);
    }

    @Override
    public void removeJobPoolListener(JobPoolListener listener)
            throws Exception {
        jpServer.removeJobPoolListener(listener);
    }

    @Override
    public long createProcess(String processName, XiNode inputData)
            throws Exception {
        return jpServer.createProcess(processName, inputData);
    }

    @Override
    public void resumeProcess(long id) throws Exception {
        jpServer.resumeProcess(id);
    }

    @Override
    public void addJobListener(long id, JobListener listener) throws Exception {
        jpServer.addJobListener(id, listener);
    }

    @Override
    public void removeJobListener(long id, JobListener listener)
            throws Exception {
        jpServer.removeJobListener(id, listener);
    }

    @Override
    public VariableList getAttributes(long jobId, int trackId)
            throws Exception {
        return jpServer.getAttributes(jobId, trackId);
    }

    @Override
    public void setAttributes(long jobId, int trackId, VariableList attributes)
            throws Exception {
        jpServer.setAttributes(jobId, trackId, attributes);
    }

    @Override
    public boolean isRunning(long jobId) {
        return jpServer.isRunning(jobId);
    }

    @Override
    public boolean isConditionTrue(long jobId, String expression,
                                   String processDefName) throws Exception {
        return jpServer.isConditionTrue(jobId, expression, processDefName);
    }

    @Override
    public boolean processHasInput(String processDefName) throws Exception {
        return jpServer.processHasInput(processDefName);
    }

    @Override
    public long[] getJobIds() {
        return jpServer.getJobIds();
    }

    @Override
    public SmParticleTerm getProcessInput(String processName) throws Exception {
        return jpServer.getProcessInput(processName);
    }

    @Override
    public SmParticleTerm getProcessOutput(String processName)
            throws Exception {
        return jpServer.getProcessOutput(processName);
    }

    @Override
    public SmNamespaceProvider getSchemaProvider() throws Exception {
        return jpServer.getSchemaProvider();
    }

    @Override
    public String[] getProcessDefNames() {
        return jpServer.getProcessDefNames();
    }

    @Override
    public JobStats getJobStats(long jobId) throws Exception {
        return jpServer.getJobStats(jobId);
    }

    @Override
    public JobPoolEvent describeJob(long jobId) throws Exception {
        return jpServer.describeJob(jobId);
    }

    @Override
    public Exception[] getProcessStartupExceptions() {
        return jpServer.getProcessStartupExceptions();
    }

    @Override
    public String getProcessStartActivity(String processDef) throws Exception {
        return jpServer.getProcessStartActivity(processDef);
    }

    @Override
    public String getProcessEndActivity(String processDef) throws Exception {
        return jpServer.getProcessEndActivity(processDef);
    }

    @Override
    public String getActivityClassName(String processDefName,
                                       String activityName) throws Exception {
        return jpServer.getActivityClassName(processDefName, activityName);
    }


    @Override
    public String killJob(long jobId) throws Exception {
        // The pool takes job ids as strings here, so the numeric id is converted.
        return jpServer.killJob(String.valueOf(jobId));
    }

    @Override
    public MFileSink getLogFileSink() {
        return Trace.getLogFileSink();
    }

    /**
     * Example: {"-p","a.cfg","-name","E1","repo.dat"}. -p consumes a.cfg and the loop resumes
     * after it; -name is unknown to checkOption, so argvProps gets name=E1; repo.dat becomes
     * repoSpec. Any failure, including a missing value, becomes one invalid-parameter exception
     * that names the last argument read.
     */
    private void handleArgs(String[] argv) throws Exception {
        if (argv != null) {
            String a = null;
            int cnt = argv.length;
            int index = -1;

            try {
                for (int i = 0; i < cnt; i++) {
                    a = argv[i];
                    if (a.startsWith("-")) {
                        index = checkOption(a, argv, i);

                        // An unrecognised option must be followed by its value; a trailing unknown
                        // option such as a lone -name is a parse error.
                        if (index < 0) {
                            if (++i >= cnt)
                                throw new Exception("parse error");
                            argvProps.put(a.substring(1), argv[i]);
                        } else {
                            i = index;
                        }
                    } else {
                        if (repoSpec != null)
                            throw new Exception("parse error");
                        else
                            repoSpec = a;
                    }
                }
            } catch (Exception e) {
                throw new Exception("*** invalid parameter or wrong number of parameters: " + a);
            }
        }
        // Applied even when argv is null, so the default trace subjects become, for example,
        // build01.Error.
        if (subjPrefix == null || subjPrefix.length() == 0)
            subjPrefix = getHost() + ".";
    }

    /**
     * Returns the index of the last argument consumed: the same index for flags and index+1 for
     * options that take a value. It returns -1 for an unknown option so the caller stores it as a
     * key and value. A missing value throws ArrayIndexOutOfBoundsException, which handleArgs
     * rewraps.
     */
    protected int checkOption(String option, String[] argv, int index)
            throws Exception {
        if ("-h".equals(option) || "--help".equals(option)) {
            usage();
            if (isMain) System.exit(0);
        } else if ("-version".equals(option)) {
            printVersion();
            if (isMain) System.exit(0);
        } else if ("-log4j".equals(option) || "--log4j".equals(option)) {
            Trace.log4j = true;

        } else if ("-m".equals(option) || "--model".equals(option)) {
            listModel = true;
        } else if ("-p".equals(option) || "--propertyfile".equals(option)) {
            propFiles.add(argv[++index]);
        } else if ("-noinit".equals(option) || "--noinit".equals(option)) {
            noinit = true;
        } else if ("-q".equals(option) || "--quittime".equals(option)) {
            // A non-numeric value throws NumberFormatException, which handleArgs reports as an
            // invalid parameter.
            quitTime = Integer.parseInt(argv[++index]);
        } else if ("-x".equals(option)) {
            exitPrompt = true;
        } else if ("-s".equals(option) || "--subjectprefix".equals(option)) {
            subjPrefix = argv[++index];
        } else {
            return -1;
        }

        return index;
    }

    /**
     * Loads every listed file into props in order. A file that cannot be read is reported and
     * skipped, so startup continues with the remaining files.
     */
    void loadPropertyFiles(Properties props) {
        File workingDirectory = new File(System.getProperty("user.dir"));
        // Only when no -p was given and properties.cfg exists in the working directory is it used;
        // adding it to propFiles also makes it count as the single file for the container check in
        // init.
        if (propFiles.isEmpty() &&
                new File(workingDirectory, "properties.cfg").exists()) {
            propFiles.add("properties.cfg");
        }
        for (int i = 0; i < propFiles.size(); i++) {

            try {
                File tempf = new File((String) propFiles.get(i));
                File f = new File(tempf.getAbsolutePath());
                if (!quietMode) {
                    System.out.println ("Using property file " + f.getAbsolutePath());
                }
                InputStream stream = new FileInputStream(f);
                try {
                    BufferedInputStream bufStream = new BufferedInputStream(stream);
                    props.load(bufStream);
                    bufStream.close();
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // trim leading/trailing whitespace from property values
        Enumeration keys = props.propertyNames();
        while (keys.hasMoreElements()) {
            String k = (String) keys.nextElement();
            String v = props.getProperty(k);
            if (v != null) v = v.trim();
            props.put(k, v);
        }
    }


    /**
     * This method takes all of the java.property.XXX properties and
     * installs them as system properties iff the system properties aren't
     * already set.
     *
     * @param props
     */
    void setSystemProperties(EngineProperties props) {
        // remove properties with java.property. prefix from the props
        // and add them as system properties.
        Properties sysProps = props.getBranch("java.property").getDefaults();
        Enumeration enumeration = sysProps.propertyNames();
        while (enumeration.hasMoreElements()) {
            String key = (String) enumeration.nextElement();
            String value = (String) sysProps.get(key);

            if (System.getProperty(key) == null) {
                System.setProperty(key, value);
            }
            props.remove("java.property." + key);
        }
    }

    /**
     * The default subject values use subjPrefix, so they depend on handleArgs having run; with the
     * Properties constructors the subjects are just Error, Info, Warn and Debug.
     */
    protected Properties getDefaultProperties() {
        String[] values = {
                "Bus.AddrEnhancer", "",
                "Bus.Default", "Default",

                "Bus.Debug", "false",
                "Bus.User.Service", "",
                "Bus.User.Network", "",
                "Bus.User.Host", "",
                "Bus.User.Port", "",
                "Bus.User.Daemon", "",

                "Bus.Default.Class", BusTibrvdTransport.class.getName(),
                "Bus.Default.Service", "",
                "Bus.Default.Network", "",
                "Bus.Default.Daemon", "",
                "Bus.Default.Port", "",
                "Bus.Default.Debug", "false",

                "Bus.Mem.Class", BusTibrvProcTransport.class.getName(),
                "Bus.Mem.Debug", "false",

                "Ft.Class", FtTibrvCore.class.getName(),
                "Ft.Transport", "FtDefault",
                "Config.Primary.Partitions", "*",
                "Config.Distributed", "false",
                "Config.Distributed.SendInterval", "2",

                "Trace.Error.Publish.Subject", subjPrefix + "Error",
                "Trace.Error.Term", "true",
                "Trace.Error.Publish", "false",
                "Trace.Error.Log", "true",
                "Trace.Error.*", "true",

                "Trace.Info.Publish.Subject", subjPrefix + "Info",
                "Trace.Info.Term", "true",
                "Trace.Info.Publish", "false",
                "Trace.Info.Log", "true",
                "Trace.Info.*", "true",

                "Trace.Warn.Publish.Subject", subjPrefix + "Warn",
                "Trace.Warn.Term", "true",
                "Trace.Warn.Publish", "false",
                "Trace.Warn.Log", "true",
                "Trace.Warn.*", "true",

                "Trace.Debug.Term", "true",
                "Trace.Debug.Log", "true",
                "Trace.Debug.*", "true",
                "Trace.Debug.Publish", "false",
                "Trace.Debug.Publish.Subject", subjPrefix + "Debug",

                "Trace.Task.*", "false",
                "Trace.JC.*", "false",

                "Trace.Startup", "false",
                "Trace.Engine", "false",

                "Engine.ThreadCount", "8",
                "Engine.SeparateThreadCount", "8",
                "Engine.JobIdBlockSize", "1000",
                "Engine.Subject.Prefix", subjPrefix,

                "Hawk.Enabled", "local",
                "Hawk.Service", "7474",
                "Hawk.Network", "",
                "Hawk.Daemon", "tcp:7474",

                "Engine.fileDetector.rvtransport", "com.tibco.plugin.NewRVResourceFactory",
                "Engine.fileDetector.sharedxatmconfig", "com.tibco.plugin.transaction.xa.XATransactionResourceFactory"
        };

        Properties props = new Properties();
        addProps(props, values);
        // At this point quietMode reflects only setQuietMode, because the Quiet property is read
        // after the properties are merged.
        if (quietMode) props.setProperty("Trace.Error.Term", "false");

        return props;
    }

    /**
     * Walks the array from its end in pairs: i points at a value and i-1 at its key. A key is
     * written when it is absent or the value is non-empty. Example: {"k","","k","x"} puts k=x
     * first, then skips the empty pair because k is set, so for repeated keys the earliest
     * non-empty value wins.
     */
    protected void addProps(Properties props, String[] values) {
        for (int i = values.length - 1; 0 < i; i -= 2) {
            String v = values[i];
            String k = values[i - 1];
            if (props.getProperty(k) == null || v.length() > 0)
                props.put(k, v);
        }
    }

    /**
     * Only fills keys that are not already present, so values from files and arguments win; across
     * several calls the first call to set a key keeps it.
     */
    protected void conditionalAddProps(Properties props, String[] values) {
        for (int i = values.length - 1; 0 < i; i -= 2) {
            String v = values[i];
            String k = values[i - 1];
            if (props.getProperty(k) == null)
                props.put(k, v);
        }
    }

    /**
     * Builds database and file data-manager settings plus fault-tolerant bus settings. It reads
     * the deployment and domain fields, so init must set them first.
     */
    protected void updateProps(Properties props) {
        String db = props.getProperty("DataManager.Directory");

        // Get user defined value or use default: "false".
        String useDb = props.getProperty("Engine.UseDatabase", "false");

        // Any value other than false, in any case, turns the database on; the value itself, for
        // example mydb, also selects the keys such as mydb.DataManager.Name.CreateStatement.
        if (!"false".equalsIgnoreCase(useDb)) {
            Engine.useDB = true;

            // Example: domain D1 and deployment my.app-1 give D1_my.app-1, which becomes
            // D1_my_app_1_ after the replacements and the trailing underscore; with owner OWN it
            // becomes OWN.D1_my_app_1_, so the engines table is OWN.D1_my_app_1_engines. A domain
            // of one character is ignored.
            String tablePrefix =
                    deployment;
            if (domain != null && domain.length() > 1) {
                tablePrefix =
                        domain + "_" + deployment;
            }

            tablePrefix = props.getProperty("Database.Tablename.Prefix",
                    tablePrefix);
            tablePrefix = tablePrefix.replace('.', '_');
            tablePrefix = tablePrefix.replace('-', '_');

            if (!tablePrefix.endsWith("_"))
                tablePrefix += "_";

            String owner = props.getProperty("Database.Table.Owner");
            if (owner != null && owner.length() > 0)
                tablePrefix = owner + '.' + tablePrefix;

            System.out.println("Using database " +
                    useDb + ", table prefix = " + tablePrefix);

            String nameTable = props.getProperty(
                    "Database.DataManager.Name.Table",
                    tablePrefix + "engines");
            String jcTable = props.getProperty("Database.DataManager.JC.Table",
                    tablePrefix + "jc");
            String internalTable = props.getProperty(
                    "Database.DataManager.Internal.Table",
                    tablePrefix + "internal");
            String globalTable = props.getProperty(
                    "Database.DataManager.Global.Table",
                    tablePrefix + "globals");
            String jobTable = props.getProperty(
                    "Database.DataManager.Job.Table",
                    tablePrefix + "job");
            String jobDupTable = props.getProperty(
                    "Database.DataManager.Job.DupTable",
                    tablePrefix + "duplicates");
            String nameCreateStatement = props.getProperty(
                    useDb + ".DataManager.Name.CreateStatement", "");
            String jcCreateStatement = props.getProperty(
                    useDb + ".DataManager.JC.CreateStatement", "");
            String internalCreateStatement = props.getProperty(
                    useDb + ".DataManager.Internal.CreateStatement", "");
            String globalCreateStatement = props.getProperty(
                    useDb + ".DataManager.Global.CreateStatement", "");
            String jobCreateStatement = props.getProperty(
                    useDb + ".DataManager.Job.CreateStatement", "");
            String dupCreateStatement =
                    props.getProperty(useDb + ".DataManager.Job.DupCreateStatement",
                            "");

            String waitTable = props.getProperty(
                    "Database.WaitNotify.Wait.Table",
                    tablePrefix + "wait");
            String notifyTable = props.getProperty(
                    "Database.WaitNotify.Notify.Table",
                    tablePrefix + "notify");
            String sequenceName = props.getProperty(
                    "Database.WaitNotify.Sequence.Name",
                    tablePrefix + "uid_seq");

            // Each create statement may contain this token, which is replaced by its table name; a
            // statement that is not configured stays empty.
            String tableNameToken = "<tableName>";

            nameCreateStatement = replaceAll(
                    nameCreateStatement, tableNameToken, nameTable);
            jcCreateStatement = replaceAll(jcCreateStatement, tableNameToken,
                    jcTable);

            internalCreateStatement = replaceAll(
                    internalCreateStatement, tableNameToken, internalTable);
            globalCreateStatement = replaceAll(
                    globalCreateStatement, tableNameToken, globalTable);

            jobCreateStatement = replaceAll(
                    jobCreateStatement, tableNameToken, jobTable);
            dupCreateStatement = replaceAll(
                    dupCreateStatement, tableNameToken, jobDupTable);

            String[] databaseParameters = {
                    "Engine.Database.UseDatabase", useDb,
                    "Engine.DataManager.Hook.Class",
                    DBConnectionPool.class.getName(),
                    "Engine.Database.PoolName",
                    "__SystemPool",
                    "Engine.Database.MaxConnections",
                    "10",

                    "Engine.DataManager.Name.Hook.Class",
                    DBNameDataManager.class.getName(),
                    "Engine.DataManager.Name.Hook.Table",
                    nameTable,
                    "Engine.DataManager.Name.Hook.CreateStatement",
                    nameCreateStatement,

                    "Engine.DataManager.JC.Hook.Class",
                    DBItemDataManager.class.getName(),
                    "Engine.DataManager.JC.Hook.Table",
                    jcTable,
                    "Engine.DataManager.JC.Hook.CreateStatement",
                    jcCreateStatement,

                    "Engine.DataManager.Internal.Hook.Class",
                    DBGlobalDataManager.class.getName(),
                    "Engine.DataManager.Internal.Hook.Table",
                    internalTable,
                    "Engine.DataManager.Internal.Hook.CreateStatement",
                    internalCreateStatement,

                    "Engine.DataManager.Global.Hook.Class",
                    DBGlobalDataManager.class.getName(),
                    "Engine.DataManager.Global.Hook.Table",
                    globalTable,
                    "Engine.DataManager.Global.Hook.CreateStatement",
                    globalCreateStatement,

                    "Engine.DataManager.Job.Hook.Class",
                    DBJobDataManager.class.getName(),
                    "Engine.DataManager.Job.Hook.Table",
                    jobTable,
                    "Engine.DataManager.Job.Hook.DupTable",
                    jobDupTable,
                    "Engine.DataManager.Job.Hook.CreateStatement",
                    jobCreateStatement,
                    "Engine.DataManager.Job.Hook.DupCreateStatement",
                    dupCreateStatement,

                    // Wait Notify settings
                    "Engine.WaitNotify.UseDb", "true",
                    "Engine.WaitNotify.ClusterName", tablePrefix,
                    "Engine.WaitNotify.Wait.Table", waitTable,
                    "Engine.WaitNotify.Notify.Table", notifyTable,
                    "Engine.WaitNotify.Sequence.Name", sequenceName
            };
            // Added before the file-based defaults below; because both sets are conditional, the
            // database hook classes and tables keep their keys and the file defaults only fill the
            // rest.
            conditionalAddProps(props, databaseParameters);
        }

        // Example: deployment my.app gives the transaction table my_app_txTable; dashes are not
        // replaced here.
        String txTablename = deployment.replace('.', '_');

        // With no DataManager.Directory, the work directory is working/<group name, or engine
        // name>, under Engine.Dir when set; for example, Engine.Dir /opt/e and group G give
        // /opt/e/working/G.
        if (null == db) {
            String defaultDir = props.getProperty("Engine.Dir");
            db = "working" + File.separatorChar + props.getProperty(
                    "Engine.FT.GroupName", props.getProperty("name"));
            if (defaultDir != null)
                db = defaultDir + File.separatorChar + db;
        }
        // The path is made absolute and stored both as db and as a system property, so later
        // readers do not depend on the current directory.
        File dbFile = new File(db);
        db = dbFile.getAbsolutePath();
        props.put("db", db);
        System.getProperties().setProperty("DataManager.Directory", db);

        if (!quietMode)
            System.out.println("Using work space directory " + db);

        // Each file data manager gets its own subdirectory of the work directory, such as jdb for
        // jobs and globals for global data.
        String[] defaultParameters = {
                "Config.TransactionManager.Tablename", txTablename + "_txTable",

                "Engine.DataManager.Internal.Hook.Timeout", "60000",
                "Engine.DataManager.Internal.Hook.Class",
                FileLocalDataManager.class.getName(),
                "Engine.DataManager.Internal.Hook.Directory", db +
                File.separator + "internal",

                "Engine.DataManager.Job.Hook.Class",
                FileJobDataManager.class.getName(),
                "Engine.DataManager.Job.Hook.Directory", db + File.separator +
                "jdb",
                "Engine.DataManager.Job.Hook.UseDupKey", "false",

                "Engine.DataManager.Global.Hook.Class",
                FileGlobalDataManager.class.getName(),
                "Engine.DataManager.Global.Hook.Directory", db +
                File.separator + "globals",

                "Engine.DataManager.JC.Hook.Class",
                FileItemDataManager.class.getName(),
                "Engine.DataManager.JC.Hook.Directory", db + File.separator +
                "jc",

                "Engine.DataManager.Name.Hook.Class",
                FileNameDataManager.class.getName(),
                "Engine.DataManager.Name.Hook.Directory", db +
                File.separator + "names"
        };
        conditionalAddProps(props, defaultParameters);

        // synch up Ft* properties with Bus* properties
        props.put("Bus.FtDefault.Class",
                props.getProperty("Bus.FtDefault.Class",
                        props.getProperty("Bus.Default.Class")));
        // Each Bus.FtDefault.* key that is not set explicitly copies the matching Bus.Default.*
        // value, the Class key above included, so the FtDefault transport named by Ft.Transport
        // matches the default bus unless configured separately.
        props.put("Bus.FtDefault.Service",
                props.getProperty("Bus.FtDefault.Service",
                        props.getProperty("Bus.Default.Service")));
        props.put("Bus.FtDefault.Network",
                props.getProperty("Bus.FtDefault.Network",
                        props.getProperty("Bus.Default.Network")));
        props.put("Bus.FtDefault.Daemon",
                props.getProperty("Bus.FtDefault.Daemon",
                        props.getProperty("Bus.Default.Daemon")));
        props.put("Bus.FtDefault.Port",
                props.getProperty("Bus.FtDefault.Port",
                        props.getProperty("Bus.Default.Port")));
        props.put("Bus.FtDefault.Debug",
                props.getProperty("Bus.FtDefault.Debug",
                        props.getProperty("Bus.Default.Debug")));
        // Written unconditionally, replacing any configured value.
        props.put("Suspended", "true");

        // Must come after db has been put into props, since updateHibernateProps builds its
        // default directory from it.
        updateHibernateProps(props);

    }

    /**
     * Keeps the first half and last half of an over-long name. Example: abcdefghij with maxLength
     * 5 keeps ab and the last 3 characters hij, giving abhij; dots and dashes then become
     * underscores.
     */
    public static String toDBTableName(
            String name, int maxLength) {
        String result = name;

        if (name.length() > maxLength) {
            result = name.substring(0, maxLength / 2) +
                    name.substring(name.length() - (maxLength - (maxLength / 2)));
        }
        result = result.replace('.', '_');
        result = result.replace('-', '_');

        return result;
    }

    /**
     * Returns the warning text only while an expiration date exists and has not passed; otherwise,
     * including after expiry, it returns null.
     */
    public String getExpirationMessage() {
        String expirationDate = PEVersion.getExpirationDate();
        if (ExpirationCheck.hasExpirationDate(expirationDate) &&
                !ExpirationCheck.hasExpired(expirationDate))
            return ExpirationCheck.getExpirationMessage(expirationDate);
        else
            return null;
    }

    /**
     * Returns null for a null source or pattern, and treats a null replacement as empty. Example:
     * "create <tableName> (id)" with <tableName> and t_job gives "create t_job (id)".
     */
    public String replaceAll(String st, String from, String to) {
        if (st == null || from == null) return null;
        if (to == null) to = "";

        String remainingSt = st;
        boolean notDone = true;
        StringBuffer result = new StringBuffer(100);
        while (notDone) {
            // Each pass copies the text before the next match and the replacement, then continues
            // after the match, so replacement text is never searched again.
            int pos = remainingSt.indexOf(from);
            if (pos < 0) {
                result.append(remainingSt);
                break;
            } else {
                if (pos > 0) result.append(remainingSt.substring(0, pos));
                result.append(to);
                remainingSt = remainingSt.substring(pos + from.length());
            }
        }
        return result.toString();
    }

    /////////////////////////////////////////////////////////////////////////
    // protected static methods
    /////////////////////////////////////////////////////////////////////////

    protected static String getHost() {
        // Returns null when the local host name cannot be resolved.
        String host = null;
        try {
            InetAddress addr = InetAddress.getLocalHost();
            host = addr.getHostName();
        } catch (Exception e) {
        }
        return host;
    }

    protected void printVersion() {
        PEVersion.main(null);
    }

    protected void usage() {
        System.out.println(usageStr);
    }

    /**
     * Properties with Database configuration.
     *
     * @param props Properties
     */
    protected void updateHibernateProps(Properties props) {
        // Reads db, which updateProps has already made absolute.
        String db = props.getProperty("db");

        // Get user defined value or use default: "false".
        String useDb = props.getProperty("Engine.Hibernate.UseDatabase",
                "false");

        String dbConfig = props.getProperty(
                "Engine.Hibernate.Database.Configuration");

        // Uses the same table prefix rules as updateProps, and its value also selects keys such as
        // mydb.Hibernate.Job.CreateStatement.
        if (!"false".equalsIgnoreCase(useDb)) {

            String tablePrefix =
                    deployment;
            if (domain != null && domain.length() > 1) {
                tablePrefix =
                        domain + "_" + deployment;
            }

            tablePrefix = props.getProperty("Database.Tablename.Prefix",
                    tablePrefix);
            tablePrefix = tablePrefix.replace('.', '_');
            tablePrefix = tablePrefix.replace('-', '_');

            if (!tablePrefix.endsWith("_"))
                tablePrefix += "_";

            String owner = props.getProperty("Database.Table.Owner");
            if (owner != null && owner.length() > 0)
                tablePrefix = owner + '.' + tablePrefix;

            System.out.println(
                    "Using database for Hibernation " + useDb +
                            ", table prefix = " + tablePrefix);

            // Hibernate settings.
            String jobTable = props.getProperty(
                    "Hibernate.DataManager.Job.Table",
                    tablePrefix + "job");
            String jobDupTable = props.getProperty(
                    "Hibernate.DataManager.Job.DupTable",
                    tablePrefix + "duplicates");

            String jobCreateStatement = props.getProperty(
                    useDb + ".Hibernate.Job.CreateStatement", "");
            String dupCreateStatement = props.getProperty(
                    useDb + ".Hibernate.Job.DupCreateStatement", "");

            String tableNameToken = "<tableName>";
            jobCreateStatement =
                    replaceAll(jobCreateStatement, tableNameToken, jobTable);
            dupCreateStatement =
                    replaceAll(dupCreateStatement, tableNameToken, jobDupTable);

            String[] databaseParameters = {
                    "Engine.Hibernate.Database.UseDatabase", useDb,
                    "Engine.Hibernate.Database.Configuration", dbConfig,
                    "Engine.Hibernate.Hook.Class",
                    HibernateDBConnectionPool.class.getName(),
                    "Engine.Database.PoolName",
                    "__SystemPool",
                    "Engine.Database.MaxConnections",
                    "10",

                    "Engine.Hibernate.Job.Hook.Class",
                    HibernateDBJobDataManager.class.getName(),
                    "Engine.Hibernate.Job.Hook.Table",
                    jobTable,
                    "Engine.Hibernate.Job.Hook.DupTable",
                    jobDupTable,
                    "Engine.Hibernate.Job.Hook.CreateStatement",
                    jobCreateStatement,
                    "Engine.Hibernate.Job.Hook.DupCreateStatement",
                    dupCreateStatement
            };
            conditionalAddProps(props, databaseParameters);

        }

        // When the database path ran, its hook class is already set, so this file-based class is
        // skipped; otherwise job data goes to the hibernate subdirectory of the work directory.
        String[] defaultParameters = {
                "Engine.Hibernate.Job.Hook.Class",
                FileJobDataManager.class.getName(),
                "Engine.Hibernate.Job.Hook.Directory", db +
                File.separator + "hibernate",
                "Engine.Hibernate.Job.Hook.UseDupKey", "false"
        };

        conditionalAddProps(props, defaultParameters); // MUST be after "Engine.Hibernate.UseDatabase" check.

    }

    private static String COMMAND_START = "deploy";
    static final String usageStr =
            "engine [-h][-log4j][-version][-p <property file>][-s <subject prefix>][-name <engine name>] <local or remote repository specifier>\n" +
                    "  -h                   help (this message())\n" +
                    "  -log4j               Use log4j for logging\n" +
                    "  -version             Print product version and exit\n" +
                    "  -name <engine name>  Name to give this engine (overrides default of host name)\n" +
                    "  -p <property file>   Name of property file (default = Properties.cfg)\n" +
                    "  -q <quit time>       Quit after specified secs\n" +
                    "  -s <subject prefix>  Prefix used on all engine subjects (default = <host>.)\n" +
                    "  <repository spec>    The repository specifier is either a local .dat file or \n" +
                    "                       a remote repository locator string like tibcr@<instance name>.\n";


    ////////////////////////// Embedded mode support to deploy services /////////////////////////

    protected boolean launchMeInContainer(String containerName, String engineName, String trafile) {
        String port = null;
        try {
            port = Engine.props.getProperty("bw.container.service.rmi.port", "9995");
            JMXConnector connector = connectJMX("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/" + containerName, null, null);

            final MBeanServerConnection mbs = connector.getMBeanServerConnection();

            final ObjectName myMDBObjectName = new ObjectName("com.tibco.bw.container.jmx:name=" + containerName);
            Object[] params = new Object[2];
            params[0] = new String(engineName);
            params[1] = new String(trafile);
            String[] signature = new String[2];
            signature[0] = "java.lang.String";
            signature[1] = "java.lang.String";

            mbs.invoke(myMDBObjectName, "start", params, signature);

            return true;
        } catch (Exception e) {
            errTracer.trace(TraceMessageBW.build("BWENGINE-100107",
                    containerName));
        }
        return false;
    }

    /**
     * Connects to a JMX server.
     *
     * @param URL      The URL of the JMX server to connect to
     * @param username The authentication username (not used)
     * @param password The authentication password (not used)
     * @return The JMX connection
     * @throws Exception if the connection fails
     */
    public JMXConnector connectJMX(final String URL, final String username, final String password)
            throws
            Exception {
        // Connects with no environment map; exceptions reach the caller unchanged.
        JMXConnector jmxCon = null;
        try {
            // create the connection
            final JMXServiceURL serviceUrl = new JMXServiceURL(URL);
            jmxCon = JMXConnectorFactory.newJMXConnector(serviceUrl, null);
            // connect to the server
            jmxCon.connect();
            return jmxCon;
        } catch (Exception ex) {
            throw ex;
        }
    }

}
