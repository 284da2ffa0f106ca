package com.tibco.share.util;

import com.tibco.pe.core.Engine;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.sdk.MApp;
import com.tibco.sdk.MAppProperties;
import com.tibco.sdk.MException;
import com.tibco.sdk.MTrackingInfo;
import com.tibco.sdk.events.MRvSession;
import com.tibco.sdk.tools.MFileSink;
import com.tibco.sdk.tools.MRole;
import com.tibco.sdk.tools.MRvSink;
import com.tibco.sdk.tools.MSink;
import com.tibco.sdk.tools.MStdoutSink;
import com.tibco.sdk.tools.MTrace;
import com.tibco.share.log.MessageBundleManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.slf4j.LoggerFactory;

/**************************************************************
 * Name: Trace.java
 * Description: Debugging and Tracing utility class.
 **************************************************************/
public class Trace {

	public static final String ENGINE_CATEGORY = "BW-Core";
	public static final String USER_CATEGORY = "BW-User";
	public static final String PLUGIN_CATEGORY = "BW-Plugin";

	/**
	 * Keyed by role and, under log4j, by class loader. The map is shared by all threads.
	 */
	private static Map<TraceKey, Trace>  objects = Collections.synchronizedMap(new HashMap<TraceKey, Trace>());
	private static ClassLoader userCtxClassLoader;

	public static class TraceKey {

	    public TraceKey(String name, ClassLoader cl) {
	        this.role = name;
	        this.classLoader = cl;
	    }

	    private String role;
	    private ClassLoader classLoader;

	    public String getRole() {
	        return role;
	    }

	    public ClassLoader getClassLoader() {
	        return classLoader;
	    }

	    @Override
	    public int hashCode() {
	        // Consistent with equals: a null loader adds 0, so two keys with the same role and a
	        // null loader hash the same.
	        return role.hashCode() + (classLoader!=null?31* classLoader.hashCode():0);
	    }

	    @Override
	    public boolean equals(Object obj) {
	        if ( ! (obj instanceof TraceKey)) {
	            return false;
	        }
	        TraceKey key = (TraceKey) obj;
	        return key.role.equals(this.role) &&
	                (this.classLoader==null?key.classLoader==null:this.classLoader.equals(key.classLoader));
	    }

	    /**
	     * When log4j is off the class loader is dropped, so keys differ by role alone and
	     * lookupTraceObject(role) finds any object of that role. With log4j on, the same role
	     * under two class loaders gives two distinct entries.
	     */
	    public static TraceKey newInstance(String name, ClassLoader cl) {
	        ClassLoader ctxCl = cl;
	        if (! log4j) {
	            ctxCl = null;
	        }
	            return new TraceKey(name, ctxCl);
	    }
	}
	public static boolean usePrefix = true;
	private String name;
	public boolean state;
	String roleName;
	private static String hostName = "";
        private static String projectName = "";

        public static void setProjectName(String projectName) {
            Trace.projectName = projectName;
        }

        public static void setHostName(String hostName) {
            Trace.hostName = hostName;
        }

        /**
         * Enables bw logging using log4j. Default is disabled.
         */
        public static boolean log4j = false;
        MTrace mTrace;
        Logger mLogger;
	String msgPrefix;
	/**
	 * Counted by the role-based trace, the exception trace and print with a role name; debug
	 * output is not counted.
	 */
	int printCount;
	List mSinks = new LinkedList();
	/**
	 * Keyed by the file name given to newFileSink, which the constructors make absolute. Shared by
	 * all Trace objects and closed only by destroy().
	 */
	static Map existingFileSinks = new HashMap();
	static MAppProperties mAppProperties;
	static MApp mApp = null;
	static MSink DefaultSink;
	static MSink StdoutSink;
    static MFileSink logFileSink;
	static final boolean Debug = false;
	public Trace out;

	private void setBwLogFileAppenderFile(String bwLogFile, String msgPrefix) {
		if (bwLogFile == null || bwLogFile == "") {
			return;
		}

		Logger lgr = Logger.getLogger("bw.logger");
		BWLogFileAppender bwAppender = (BWLogFileAppender)lgr.getAppender("tibco_bw_log");

		// Only an appender with no file yet is configured, so the first Trace that names a file
		// decides where bw.logger writes. Later calls leave it unchanged.
		if (bwAppender != null && (bwAppender.getFile() == null || "".equals(bwAppender.getFile()))) {
			bwAppender.setBWLogFile(bwLogFile);
			bwAppender.setMessagePrefix(msgPrefix);
			bwAppender.activateOptions();
		}

	}
	/**
	 * Under log4j nothing is created. A failure is only printed to stderr, which leaves mApp null.
	 */
	private static void setup() {
		if (log4j) {
			return;
		}
		try {
			mAppProperties = new MAppProperties("Process Engine", "V016", "2016-6-24", "/tibco/private/pe", null);
			mApp = new TraceApp(mAppProperties);
			mApp.start(false);

			StdoutSink = new MStdoutSink(mApp.getComponentRegistry(), "stdout");
			DefaultSink = StdoutSink;
		}
		catch (MException exc) {
			System.err.println("Cannot initialize tracing: " + exc);
		}

	}

	/**
	 * The finally block clears the registry and sinks even when stopping the app throws and the
	 * catch returns. Closing the file sinks comes first so that buffered output is flushed.
	 */
	public static void destroy() {
		if (log4j) {
			return;
		}
		logFileSink = null;
		// Flush and close tracing file sink
		Iterator it = existingFileSinks.values().iterator();
		while (it.hasNext()) {
			MFileSink sk = (MFileSink)it.next();
			sk.closeSink();
		}
		try {
			mApp.stop();
		}
		catch (MException mExc) {
			return;
		}
		finally {
			// Clean up
			objects.clear();
			existingFileSinks.clear();
			mApp = null;
		}
	}

	public static void setUserCtxClassLoader(ClassLoader cl) {
	    userCtxClassLoader = cl;
	}

	public static ClassLoader getUserCtxClassLoader() {
	    return userCtxClassLoader;
	}

	/* A static method to return the engine logfile sink. If there is no such sink, null is returned */
	public static MFileSink getLogFileSink() {
	    if (log4j) {
	        return null;
	    }
		if(existingFileSinks.isEmpty()) {
			return null;
		}
		return (MFileSink)existingFileSinks.values().iterator().next();
	}
	/**
	 * Once set, getFileSink returns this sink for every file name, so all file traces share it.
	 */
	public static void setLogFileSink(MFileSink sink) {
	    if (!log4j) {
	        logFileSink = sink;
	    }
	}
	public Trace(final String roleName, final boolean state, final String msgPrefix) {
		this(roleName, state, DefaultSink, msgPrefix);
	}

	public Trace(final String roleName, final boolean state, final MSink sink, final String msgPrefix) {
	    init(roleName,state, sink, msgPrefix, null);
	}

	/**
	 * A null sink is passed so that init adds none, and only the file sink is mapped. Paths are
	 * made absolute so that different relative names for one file share a sink.
	 */
	public Trace(final String roleName, final String fileName, final String msgPrefix) throws Exception {
		this(roleName, true, null, msgPrefix);
		if (!log4j) {
			String file = new File(fileName).getAbsolutePath();
			MSink fileSink = getFileSink(file);
			if (fileSink == null) {
				fileSink = newFileSink(roleName, file);
			}
			addSink(fileSink);
		}

		if (fileName != null) {
			String filePath = new File(fileName).getAbsolutePath();
			setBwLogFileAppenderFile(filePath, msgPrefix);
		}
	}

	public Trace(String roleName, boolean state, String msgPrefix, boolean quiteMode,
			boolean toStdout, String fileName, boolean toFile, int sizeLimit, int numFiles, boolean append,
			boolean publishToRV, String rvSubject , String rvService, String rvNetwork, String rvDeamon) throws Exception {
			this(roleName, state, msgPrefix, quiteMode, toStdout, fileName, toFile, sizeLimit, numFiles, append, publishToRV,
					rvSubject , rvService, rvNetwork, rvDeamon, null);
 			if (fileName != null) {
				String filePath = new File(fileName).getAbsolutePath();
				setBwLogFileAppenderFile(filePath, msgPrefix);
			}
	}

	/**
	 * Constructor for Trace object.
	 *
	 * @param	roleName
	 * 		The role
	 * @param	state
	 * 		State of trace object on/off
	 * @param	msgPrefix
	 * 		The prefix
	 * @param	quiteMode
	 * 		Whether starting message should be printed?
	 * @param	toStdout
	 * 		Whether redirect to stdout?
	 * @param	fileName
	 * 		The log file name where trace messages should be saved
	 * @param     	toFile
	 * 		Whether redirect to file?
	 * @param	sizeLimit
	 * 		The size limit for trace file.
	 * @param     	numFiles
	 * 		The number of files.
	 * @param     	append
	 * 		Whether append data into existing file or create a new one?
	 * @param	publishToRV
	 * 		Whether publish to RV?
	 * @param	rvSubject
	 *		The rv subject
	 * @param	rvService
	 * 		The service name
	 * @param     	rvNetwork
	 * 		The network name
	 * @param     	rvDeamon
	 * 		The deamon name
	 * @param     	ctxClassloader
	 *              The class loader to be used to get a logger in this thread context
	 */
	public Trace(String roleName, boolean state, String msgPrefix, boolean quiteMode,
			boolean toStdout, String fileName, boolean toFile, int sizeLimit, int numFiles, boolean append,
			boolean publishToRV, String rvSubject , String rvService, String rvNetwork, String rvDeamon, ClassLoader ctxClassloader) throws Exception {
	    	// The appender is set before the log4j branch, so it applies in both modes.
	    	if (fileName != null) {
			String filePath = new File(fileName).getAbsolutePath();
			setBwLogFileAppenderFile(filePath, msgPrefix);
		}
		if (log4j) {
			init(roleName, state, null, msgPrefix, ctxClassloader);
			return;
		}
		if (fileName != null) {
			fileName = new File(fileName).getAbsolutePath();
		}
		init(roleName, state, null, msgPrefix, ctxClassloader);

		if (toStdout) {
			MSink stdoutSink = new MStdoutSink(mApp.getComponentRegistry(), "stdout");
			addSink(stdoutSink);
		}

		if (toFile) {
			// Local File sink type. Get file sink. In case there is no such
			// trace
			// file, creates new one of return just created file sink.
			MSink fileSink = getFileSink(fileName);
			if (fileSink == null) {
				fileSink = newFileSink(roleName, fileName, sizeLimit, numFiles, append, quiteMode);
			}
			addSink(fileSink);
		}

		if (publishToRV) {
			// Create new rv sink for publishing messages on specified rv
			// subject.
			MSink publishSink = newRvSink(roleName, rvSubject, rvService, rvNetwork, rvDeamon);
			addSink(publishSink);
		}
	}

	private MSink getFileSink(String fileName) {
		MSink fileSink = null;
		if (logFileSink != null) {
			fileSink = logFileSink;
		}
		else {
			fileSink = (MFileSink)existingFileSinks.get(fileName);
		}
        return fileSink;
	}

	/**
	 * The order matters: mApp must exist before MTrace and its sinks are built, and the object is
	 * registered last. A later Trace with the same role and loader key replaces the earlier one in
	 * the table.
	 */
	void init(String roleName, boolean state,  MSink sink, String msgPrefix, ClassLoader cl) {
            this.roleName = null == roleName ? "" : roleName;
            this.state = state;
            this.msgPrefix = msgPrefix;
            this.out = this;
            if (log4j) {
                    // The logger name uses the raw argument, so a null role yields
                    // "tibco.bw.null", while the table and roleName use "".
                    mLogger = getLoggerFromRoleName(roleName, cl);
            } else {
                    if (mApp == null) {
                            setup();
                    }
                    mTrace = new MTrace(msgPrefix);
                    addSink(sink);
            }
            addToTable(this, cl);
	}

	/**
	 * For example, "/opt/app/." becomes "/opt/app" after the trailing "." and then the separator
	 * are removed.
	 */
	static String getCurrentPath() {
		File currDir = new File(".");
		if (currDir!=null) {
			String currDirStr = currDir.getAbsolutePath();
			// remove ending structure ./
			if (currDirStr.endsWith(".")) currDirStr = currDirStr.substring(0,currDirStr.length()-1);
			// remove ending structure /
			if (currDirStr.endsWith("/") || currDirStr.endsWith("\\")) currDirStr = currDirStr.substring(0,currDirStr.length()-1);

			return currDirStr;
		}
		else return "";
	}

	static void printTraceFileInfo(String fileName) {
		System.out.println("Creating trace file " + fileName);
	}

	/**
	 * '/' is searched first, and '\' is used only when there is no '/'. For "logs/a.log" the
	 * directory "logs" is created. A bare file name needs no directory.
	 */
	static void ensurePathExists(String fileName) {
		int lastSlash = fileName.lastIndexOf('/');
		if (lastSlash < 0) {
			lastSlash = fileName.lastIndexOf('\\');
			if (lastSlash < 0)	return;
		}
		String path = fileName.substring(0, lastSlash);
		File dir = new File(path);
		dir.mkdirs();
	}

	/**
	 * The defaults are a size limit of -1, 0 files, no append, and a printed creation line.
	 */
	static MSink newFileSink(String sinkName, String fileName) throws Exception {
		return newFileSink(sinkName, fileName, -1, 0, false, false);
	}

	/**
	 * An existing sink for the same path is returned unchanged, and its size, count and append
	 * settings are not reapplied. The encoding is used only when it is non-empty.
	 */
	static MSink newFileSink(String sinkName, String fileName, int sizeLimit, int numFiles, boolean append, boolean quiteMode) throws Exception {
		MFileSink sink;

		MSink existingSink = (MFileSink)existingFileSinks.get(fileName);

		if (existingSink != null)
			return existingSink;
		if (!quiteMode)	printTraceFileInfo(fileName);
		ensurePathExists(fileName);
		if (mApp == null) setup();
		String fileEncoding = Engine.props.getString(Engine.LOG_FILE_ENCODING_PROPERTY);
		if ((fileEncoding != null) && (fileEncoding.length() > 0)) {
			sink = new MFileSink(mApp.getComponentRegistry(), sinkName, fileName, sizeLimit, numFiles, 0, fileEncoding, append );
		}
		else {
			sink = new MFileSink(mApp.getComponentRegistry(), sinkName, fileName, sizeLimit, numFiles, append);
		}
		existingFileSinks.put(fileName, sink);
		return sink;
	}

	/**
	 * Each call opens a new RV session; sessions are not cached.
	 */
	public static MSink newRvSink(String sinkName, String subject, String service, String network, String daemon) throws Exception {
		String RvSessionName = "RvSession";
		if (mApp == null) setup();
		MRvSession rvSession = new MRvSession(mApp, RvSessionName, service, network, daemon);
		return new MRvSink(mApp.getComponentRegistry(), "rv", rvSession, subject);
	}

	public static MSink getStdoutSink() {
		return StdoutSink;
	}

	/**
	 * Needs mTrace, which exists only when log4j is off. mSinks holds each sink once, so flush()
	 * flushes it once.
	 */
	public void addSink(final MSink sink) {
		if (sink == null) {
			return;
		}
		mTrace.addMapping(roleName, sink);
		if (!mSinks.contains(sink)) {
			mSinks.add(sink);
		}
	}

	public String getRoleName() {
		return roleName;
	}

	/**
	 * returns the state of the Trace object.
	 */
	public final boolean isOn() {
		return state;
	}

	/**
	 * prints debug message with a new line.
	 *
	 * @param	msg
	 * 		the debug message
	 */
	public void debug(String msg) {
		debug(ENGINE_CATEGORY, msg);
	}

	/**
	 * prints debug message with a new line.
	 *
	 * @param	msg
	 * 		the debug message
	 */
	public void debugActivity(String msg) {
		debug(USER_CATEGORY, msg);
	}
	/**
	 * Routed through the object registered as "debugRole", whose state decides. Nothing is written
	 * if no such object exists.
	 */
	private void debug(String category, String msg) {
		Trace trc = lookupTraceObject("debugRole");
		if (trc==null)
			return;
		if (trc.isOn()) {
			if (log4j) {
				trc.log(new TraceMessageBW("", msg, category, "debugRole"));
			} else {
				trc.mTrace.customTrace("", "debugRole", category, null, msg);
			}
		}
	}
	/**
	 * prints debug message with a new line.
	 *
	 * @param	obj
	 * 		the debug message object
	 * @param	info
	 * 		info about who is logging
	 */
	public void print(Object obj, MTrackingInfo info) {
		// Both this object's state and the "debugRole" object's state must be on for the text to
		// appear.
		if (state && obj != null) {
			String msg = obj.toString();
			debug(msg);
		}
	}

	public void trace(TraceMessageBW msg) {
		trace(msg, null); // write it out with default tracking info
	}

	/**
	 * The on/off check uses the object registered for the message's role, but the text is written
	 * through this object's logger or MTrace. Info messages never carry tracking info.
	 */
	public void trace(TraceMessageBW msg, MTrackingInfo info) {

		printCount++;

	    Trace trc;

		trc = lookupTraceObject(msg.getMsgRole());
		if (trc == null)  {
			return;
		}
		if (trc.isOn()) {
            if (log4j) {
                if ("infoRole".equals(msg.getMsgRole())) {
            		log(msg);
            	}
                else {
                	log(msg, info);
                }
            } else {
            	if ("infoRole".equals(msg.getMsgRole())) {
                	mTrace.customTrace(msg.getMsgCode(), msg.getMsgRole(),
                			msg.getMsgCategory(), (MTrackingInfo)null, msg.getMsgText());
                }
                else	{mTrace.customTrace(msg.getMsgCode(), msg.getMsgRole(),
                			msg.getMsgCategory(), info, msg.getMsgText());
                }

            }
		}
	}

	/**
	 * The MDC values are per thread and stay set after the call. Roles not listed here are logged
	 * at info level.
	 */
	private void log(TraceMessageBW msg) {

            MDC.put("engine", msgPrefix);
            msg.setEngineName(msgPrefix);
            String role = msg.getMsgRole();
            MDC.put("role", roleText(role));
            msg.setHostName(hostName);
            msg.setProjectName(projectName);
            if ("infoRole".equals(role)) {
                mLogger.info(msg);
            } else if ("warnRole".equals(role)) {
                mLogger.warn(msg);
            } else if ("errorRole".equals(role)) {
                mLogger.error(msg);
            } else if ("debugRole".equals(role)) {
                mLogger.debug(msg);
            } else {
                mLogger.info(msg);
            }
	}

	/**
	 * Unlisted roles pass through unchanged as their own text.
	 */
	private String roleText(String role) {
            if ("infoRole".equals(role)) {
                return "Info";
            } else if ("warnRole".equals(role)) {
            	return "Warn";
        	} else if ("errorRole".equals(role)) {
        		return "Error";
        	} else if ("debugRole".equals(role)) {
        		return "Debug";
        	} else {
        		return role;
        	}
	}

	private void log(TraceMessageBW msg, MTrackingInfo trackingInfo) {
	    msg.setTrackingInfo(trackingInfo);
            log(msg);
	}

	/**
	 * This form and the next write without checking the state. The job, process, component and
	 * custom id are only carried under log4j.
	 */
	public void trace(String msgCode, String msgRole, String msgCategory,
            String msgText, Long jobId, String componentName, String procName,
            String customId){
		if (log4j) {
			TraceMessageBW traceMsg = new TraceMessageBW(msgCode, msgText, msgCategory, msgRole);
			traceMsg.setJobId(jobId);
			traceMsg.setProcessName(procName);
			traceMsg.setComponentName(componentName);
			traceMsg.setCustomId(customId);
			log(traceMsg);
		} else {
			mTrace.customTrace(msgCode, msgRole, msgCategory, null, msgText);
		}
	}

	public void trace(String msgCode, String role, String category,	String msg) {
		if (log4j) {
			log(new TraceMessageBW(msgCode, msg, category, role));
		} else {
			mTrace.customTrace(msgCode, role, category, null, msg);
		}
	}

	/**
	 * Unlike the role-based trace, this writes whatever the state is. A null or unknown code falls
	 * back to BWENGINE-100001. The role and category come from the message bundle.
	 */
	public void trace(String msgCode, String msg, Throwable th, MTrackingInfo info) {
		printCount++;
		if (msgCode == null || (!MessageBundleManager.isValidMessage(msgCode))) {
			msgCode = "BWENGINE-100001";
		}
		if (th != null)	{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			if (msg != null) {
				ps.println(msg);
			} else {
				ps.println(th.getLocalizedMessage());
			}
			th.printStackTrace(ps);
			if (log4j) {
				log(new TraceMessageBW(msgCode, baos.toString(), MessageBundleManager.getCategory(msgCode),MessageBundleManager.getRole(msgCode)), info);
			} else {
				mTrace.customTrace(msgCode, info, baos.toString());
			}
		} else {
			if (log4j) {
				log(new TraceMessageBW(msgCode, msg, MessageBundleManager.getCategory(msgCode),MessageBundleManager.getRole(msgCode)), info);
			} else {
				mTrace.customTrace(msgCode, info, msg);
			}
		}
	}

	static void addToTable(Trace trace, ClassLoader cl) {
	    objects.put(TraceKey.newInstance(trace.roleName, cl), trace);
	}

	public static Trace lookupTraceObject(final String roleName) {
	    return lookupTraceObject(roleName,null);
	}

	/**
	 * A lookup with a null loader only matches objects that were registered with a null loader
	 * when log4j is on.
	 */
	public static Trace lookupTraceObject(final String roleName, ClassLoader cl) {
		return objects.get(TraceKey.newInstance(roleName ,cl));
	}

	/**
	 * prints a message to the specified role(s) with a new line.
	 *
	 * @param	obj
	 * 		the object to be printed
	 * @param	info
	 * 		info about who is logging
	 * @param	roleName
	 * 		the specified role(s)
	 */
	public boolean print(Object obj, MTrackingInfo info, String roleName) {

		printCount++;
		Trace trace = lookupTraceObject(roleName);
		if (trace == null){
			return false;
		} else {
			trace.print(obj, info);
			return true;
		}
	}

	public void println(Object obj, MTrackingInfo info) {
		print(obj, info);
	}

	public void print(Object obj) {
		print(obj, null);
	}

	public void println(Object obj) {
		print(obj, null);
	}

	/**
	 * return the print count of the Trace object.
	 */
	public long getPrintCount() {
		return printCount;
	}


	/**
	 * turn on the Trace object.
	 */
	public final void on() {
		state = true;
	}

	/**
	 * turn off the Trace object.
	 */
	public final void off() {
		state = false;
	}

	/**
	 * Turn on all Trace objects whose names match the pattern.
	 * The pattern is used as a prefix without any wildcards.
	 */
	public static void on(String pattern) {
		synchronized (objects) {
			Collection c = objects.values();
			Iterator it = c.iterator();
			while (it.hasNext()) {
				Trace obj = (Trace)it.next();
				if (obj.matches(pattern)) {
					obj.state = true;
				}
			}
		}
	}

	/**
	 * Turn off all Trace objects whose names match the pattern.
	 * The pattern is used as a prefix without any wildcards.
	 */
	public static void off(String pattern) {
		synchronized (objects) {
			Collection c = objects.values();
			Iterator it = c.iterator();
			while (it.hasNext()) {
				Trace obj = (Trace)it.next();
				if (obj.matches(pattern)) {
					obj.state = false;
				}
			}
		}
	}

	/**
	 * Returns all Trace objects.
	 */
	public static Iterator<Trace> getAllTraceObjects() {
		synchronized (objects) {
			return new LinkedList<Trace>(objects.values()).iterator();
		}
	}

	/**
	 * Under log4j there is no MTrace: the object logs only under its own role.
	 */
	public String[] listRoles() {
		if (log4j) {
			return new String[] { roleName };
		}
		Enumeration e = mTrace.getRoles();
		List results = new LinkedList();
		while (e.hasMoreElements()) {
			MRole role = (MRole)e.nextElement();
			results.add(role.getRoleName());
		}
		return (String[]) results.toArray(new String[0]);
	}

	/**
	 * use  MTrace time stamp
	 */
	public void timeStamp() {

	}
	public String getTimeStamp() {
		if (log4j) {
			return createTimeStamp();
		} else {
			return mTrace.getTimeStamp();
		}
	}
	/**
	 * The offset is whole hours by integer division, truncated toward zero. +5:30 is 19800000 ms /
	 * 3600000 = 5, giving "GMT +5", and -3:30 gives "GMT -3". The minus sign comes from the number
	 * itself, so "+" is only added for values of zero or more.
	 */
	private String createTimeStamp() {
		    String zoneDirection = "";
	        Calendar gc = Calendar.getInstance();
	        int millisecPerHr = 60*60*1000;
	        // calculate the Offset needed, add in DST if present
	        int dayLightSaving = gc.get(Calendar.DST_OFFSET);
	        int l_gmtOffset = (dayLightSaving + gc.get(Calendar.ZONE_OFFSET)) / millisecPerHr;
	        if (l_gmtOffset >= 0) {
	        	zoneDirection = "+";
	        }
			// 'GMT' is quoted, while the sign and the digits are literal characters, so the line
			// ends like "GMT +2".
			String format = "yyyy MMM dd HH:mm:ss:SSS 'GMT' "+zoneDirection+l_gmtOffset;
			SimpleDateFormat sformat = new SimpleDateFormat(format,Locale.US);
	        return sformat.format(new Date());
	}

	/**
	 * prints a stack trace to the Trace
	 *
	 * @param	e
	 * 		the throwable
	 */
	public void printStackTrace(Throwable e) {
	    // The writer is closed first so that its buffered text reaches buf before it is read.
	    if ( e == null)
	        return;
	    // create buffer for PrintWriter
	    ByteArrayOutputStream buf = new ByteArrayOutputStream();
	    PrintWriter pw = new PrintWriter(buf);
	    e.printStackTrace(pw);
	    pw.close();
	    println(buf.toString());
	    flush();
	}

	/**
	 * Prefix for indenting
	 */
	static String prefix = "";

	/**
	 * Stack of prefixes
	 */
	static Stack prefixStack = new Stack();

	/**
	 * Indent the trace so subsequent messages are offset to the right.
	 *
	 * @param	str
	 * 		the string to be added to the prefix for indenting
	 */
	public static void indent(String str) {
		prefixStack.push(prefix);
		prefix = prefix + str;
	}

	/**
	 * Outdent the trace.
	 */
	public static void outdent() {
		// Outdenting more often than indenting resets the prefix to "" instead of failing.
		if (prefixStack.isEmpty())
			prefix = "";
		else
			prefix = (String) prefixStack.pop();
	}

	/**
	 * Return the current prefix used for identing the trace
	 *
	 * @return	the current prefix used for indenting the trace
	 */
	public static String getPrefix() {
		return prefix;
	}

	/**
	 * Return a string of spaces with the same length as the input string.
	 *
	 * @return	a string of spaces with the same length as str
	 */
	public static String spaces(String str) {
		if (null == str)
			return "";
		int len = str.length();
		char[] buf = new char[len];
		for (int i = len - 1; 0 <= i; i--) {
			buf[i] = ' ';
		}
		return new String(buf);
	}

	/**
	 * Trace the entry to a method.
	 */
	public final void printMethodEntry(String methodName) {
		if (state) {
			println("=> " + methodName + "()");
			indent("    ");
		}
	}

	/**
	 * Trace the entry to a method with 1 arg.
	 */
	public final void printMethodEntry(String methodName, Object arg1) {
		if (state) {
			// pre is one space per character of "    " plus the method name; "run" gives 7 spaces.
			// This aligns the later arguments under the first.
			String pre = spaces("    " + methodName);
			println("=> " + methodName + "(" + objString(arg1, pre) + ")");
			indent("    ");
		}
	}

	/**
	 * Trace the entry to a method with 2 args.
	 */
	public final void printMethodEntry(String methodName, Object arg1, Object arg2) {
		if (state) {
			String pre = spaces("    " + methodName);
			println("=> " + methodName + "(" + objString(arg1, pre) + ",");
			println(pre + objString(arg2, pre) + ")");
			indent("    ");
		}
	}

	/**
	 * Trace the entry to a method with 3 args.
	 */
	public final void printMethodEntry(String methodName, Object arg1, Object arg2, Object arg3) {
		if (state) {
			String pre = spaces("    " + methodName);
			println("=> " + methodName + "(" + objString(arg1, pre) + ",");
			println(pre + objString(arg2, pre) + ",");
			println(pre + objString(arg3, pre) + ")");
			indent("    ");
		}
	}

	/**
	 * Trace the entry to a method with 4 args.
	 */
	public final void printMethodEntry(String methodName, Object arg1, Object arg2, Object arg3, Object arg4) {
		if (state) {
			String pre = spaces("    " + methodName);
			println("=> " + methodName + "(" + objString(arg1, pre) + ",");
			println(pre + objString(arg2, pre) + ",");
			println(pre + objString(arg3, pre) + ",");
			println(pre + objString(arg4, pre) + ")");
			indent("    ");
		}
	}

	/**
	 * Trace the entry to a method with many args.
	 */
	public final void printMethodEntry(String methodName, int cnt, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9, Object arg10, Object arg11, Object arg12, Object arg13, Object arg14, Object arg15, Object arg16) {
		// cnt counts every argument including arg1 and is expected to be 2 to 16. For example, cnt
		// = 3 becomes 1 after the subtraction, so the loop prints args[0] and args[1], which are
		// arg2 and arg3.
		if (state) {
			Object[] args = new Object[15];
			String pre = spaces("    " + methodName);
			args[0] = arg2;
			args[1] = arg3;
			args[2] = arg4;
			args[3] = arg5;
			args[4] = arg6;
			args[5] = arg7;
			args[6] = arg8;
			args[7] = arg9;
			args[8] = arg10;
			args[9] = arg11;
			args[10] = arg12;
			args[11] = arg13;
			args[12] = arg14;
			args[13] = arg15;
			args[14] = arg16;
			cnt = cnt - 2;
			println("=> " + methodName + "(" + objString(arg1, pre) + ",");
			for (int i = 0; i <= cnt; i++) {
				if (i == cnt) {
					println(pre + objString(args[i], pre) + ")");
				} else {
					println(pre + objString(args[i], pre) + ",");
				}
			}
			indent("    ");
		}
	}

	/**
	 * Trace an exception and being thrown from a method.
	 */
	public final void printMethodThrow(String methodName, Exception e) throws Exception {
		// The exception is always rethrown, even when tracing is off. Outdenting first prints the
		// line at the caller's level.
		if (state) {
			outdent();
			println("<- " + methodName + "() throw");
			println("   " + e.toString());
		}
		throw e;
	}

	/**
	 * Trace the return from a method.
	 */
	public final void printMethodReturn(String methodName) {
		if (state) {
			outdent();
			println("<= " + methodName + "()");
		}
	}

	/**
	 * Returns string representation of object array or object.
	 */
	final String objString(Object obj, String pre) {
		// Arrays print one element per line, with each continuation line indented by the current
		// prefix, pre and one space. An empty array leaves str null.
		String str = null;
		if (obj instanceof Object[]) {
			Object[] array = (Object[]) obj;
			String subPrefix = prefix + pre + " ";
			int end = array.length - 1;
			for (int i = 0; i <= end; i++) {
				if (0 == i) {
					if (i == end) {
						str = "[" + array[i] + "]";
					} else {
						str = "[" + array[i] + "\n";
					}
				} else {
					if (i == end) {
						str = str + subPrefix + array[i] + "]";
					} else {
						str = str + subPrefix + array[i] + "\n";
					}
				}
			}
		} else if (null == obj) {
			str = "null";
		} else {
			str = obj.toString();
		}
		return str;
	}

	/**
	 * Returns the short name of a class.  The short name excludes the full package location.
	 */
	public static String shortClassName(Object obj) {
		// Only the part after the last '.' is kept, so nested classes keep their "Outer$Inner"
		// form, and names without a package are returned whole.
		if (null == obj)
			return "?";
		String cn = obj.getClass().getName();
		int i = cn.lastIndexOf('.');
		if (0 < i) {
			cn = cn.substring(i+1);
		}
		return cn;
	}

	/**
	 * Returns a log4J logger for a given role.
	 */
	public static Logger getLoggerFromRoleName(String roleName, ClassLoader cl) {
		return getLogger("tibco.bw." + roleName, cl);
	}

	/**
	 * Returns a log4J Logger for user activities
	 * @param loggerName the full name of log4J logger
	 * @return the logger. It is under the log4j Logger hierarchy
	 */
	public static Logger getUserLogger(String loggerName) {
		return getLogger(loggerName, getUserCtxClassLoader());
	}

	/**
	 * The context loader is swapped only while the logger is fetched. The finally block restores
	 * it even if the fetch throws. A null loader leaves the current one in place.
	 */
	public static Logger getLogger(String loggerName, ClassLoader cl) {
        ClassLoader current = Thread.currentThread().getContextClassLoader();
        try {
            if (cl!=null) {
                Thread.currentThread().setContextClassLoader(cl);
            }
            return Logger.getLogger(loggerName);
        } finally {
            Thread.currentThread().setContextClassLoader(current);
        }
	}
	/**
	 * Returns a slf4j logger for user activities
	 * @param loggerName the full name of the logger
	 * @return the logger
	 */
	public static org.slf4j.Logger getUserLoggerSlf4j(String loggerName) {
		return getLoggerSlf4j(loggerName, getUserCtxClassLoader());
	}

	public static org.slf4j.Logger getLoggerSlf4j(String loggerName, ClassLoader cl) {
        ClassLoader current = Thread.currentThread().getContextClassLoader();
        try {
            if (cl!=null) {
                Thread.currentThread().setContextClassLoader(cl);
            }
            return LoggerFactory.getLogger(loggerName);
        } finally {
            Thread.currentThread().setContextClassLoader(current);
        }
	}

	/**
	 * Returns the string representation of the Trace object.
	 */
	@Override
	public String toString() {
		return roleName;
	}

	/**
	 * Flush the PrintWriter.
	 */
	public final void flush() {
		Iterator iter = mSinks.iterator();
		while (iter.hasNext()) {
			MSink sink = (MSink)iter.next();
			sink.flushSink();
		}
	}

	/**
	 * Returns true if the input pattern matches the name of the Trace object,
	 * where the pattern matching is performed using the code S.startsWith(pattern)
	 * meaning the pattern is used as a prefix without any wildcards.
	 */
	final boolean matches(String pattern) {
		// A null pattern matches every object. Otherwise the match is a case-sensitive prefix
		// test, so "BW" matches "BW-Core".
		if (null == pattern)
			return true;
		return roleName.startsWith(pattern);
	}

	/**
	 * The finalize method.
	 */
	@Override
	protected void finalize() {
		objects.remove(name);
	}

}
