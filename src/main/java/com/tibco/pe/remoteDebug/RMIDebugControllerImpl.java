/*
 * Exposes a local DebugController to remote clients over RMI, forwarding most calls straight to
 * the engine and turning its XML nodes, variable lists, events and stats into strings, maps and
 * Remote* value objects. Remote listeners are never handed to the engine directly. Each one is
 * wrapped in an inner proxy that converts engine callbacks and forwards them over RMI, and the
 * proxy is kept in remoteListeners so that later removal and destroy can hand the same proxy back
 * to the engine. The main flag decides whether connect and destroy drive the engine and the whole
 * process, or only detach this object's own listeners.
 */
package com.tibco.pe.remoteDebug;

import com.tibco.pe.PEMain;
import com.tibco.pe.core.DebugController;
import com.tibco.pe.core.Engine;
import com.tibco.pe.core.JobEvent;
import com.tibco.pe.core.JobListener;
import com.tibco.pe.core.JobPoolEvent;
import com.tibco.pe.core.JobPoolListener;
import com.tibco.pe.core.JobStats;
import com.tibco.pe.core.TrackData;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.datamodel.XiParserFactory;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmParticleTerm;
import com.tibco.xml.xdata.xpath.Variable;
import com.tibco.xml.xdata.xpath.VariableList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RMIDebugControllerImpl extends UnicastRemoteObject implements RMIDebugController {
    private DebugController engine;
    /**
     * Keys are either the RMIJobPoolListener itself or a two-element List of a Long id and an
     * RMIJobListener. Values are the matching proxies. Because List equality compares elements, a
     * freshly built Arrays.asList with the same id and listener finds the stored entry. Every
     * method that adds, removes or iterates entries is synchronized.
     */
    private Map remoteListeners = new HashMap();
    boolean main = false;
    
    public RMIDebugControllerImpl(int port, DebugController engine, boolean main) throws RemoteException {
        // Exports this object on the given port, so RMI calls can reach it as soon as the
        // constructor returns. A failed export surfaces as RemoteException.
        super(port);
        this.engine = engine;
        this.main = main;
    }
    
     /**
      * Each callback converts the JobPoolEvent with makeRemoteJobPoolEvent and forwards it. A
      * RemoteException is printed and swallowed, so an unreachable client does not throw back into
      * the engine's notifying code.
      */
     class ProxyJobPoolListener implements JobPoolListener {
        RMIJobPoolListener remoteListener;
        ProxyJobPoolListener(RMIJobPoolListener remoteListener) {
            this.remoteListener = remoteListener;
        }
        public void jobAdded(JobPoolEvent e) {
                try {
                    remoteListener.jobAdded(makeRemoteJobPoolEvent(e));
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
        }
        public void jobRemoved(JobPoolEvent e) {
                try {
                    remoteListener.jobRemoved(makeRemoteJobPoolEvent(e));
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }          
        }
        public void stateChanged(JobPoolEvent e) {
                try {
                    remoteListener.stateChanged(makeRemoteJobPoolEvent(e));
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                } 
        }
    }
    class ProxyJobListener implements JobListener {
            RMIJobListener remoteListener;
            /**
             * Kept so that destroy can call engine.removeJobListener with the same id the proxy
             * was registered under.
             */
            long id;
            /**
             * Holds the distinct processData lists seen by this listener's events, compared by
             * identity. A list's index here is sent as processDataNumber, so a client can tell
             * when two events share one list. Entries are only ever added.
             */
            ArrayList mapNumbers = new ArrayList();
            
            ProxyJobListener(RMIJobListener remoteListener, long id) {
                this.remoteListener = remoteListener;
                this.id = id;
            }
            
            public boolean afterExecution(JobEvent je) {
                try {
                    // If the remote call fails, the engine gets true instead of the client's
                    // answer.
                    return remoteListener.afterExecution(makeRemoteJobEvent(je, mapNumbers));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return true;
                }
            }

            public boolean beforeExecution(JobEvent je) {
                try {
                    return remoteListener.beforeExecution(makeRemoteJobEvent(je, mapNumbers));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return true;
                }
            }

            /**
             * Catching IOException here also covers RemoteException, which extends it.
             */
            public void errorLogged(String processDefName, String activityName, XiNode errorReport, long jobId) {
                try {
                    RemoteErrorReport err = makeRemoteErrorReport(errorReport);
                    remoteListener.errorLogged(processDefName, activityName, err, jobId);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            public void processCalled(JobEvent je, String processDefName, boolean spawn) {
                try {
                    remoteListener.processCalled(makeRemoteJobEvent(je, mapNumbers), processDefName, spawn);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void stateChanged(boolean active, long when) {
                try {
                    remoteListener.stateChanged(active, when);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void trackAborted(String activityName, long jobId, int trackId) {
                try {
                    remoteListener.trackAborted(activityName, jobId, trackId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void transitionEvaluated(String processDefName, String activityName, String transitionName, boolean toBeTaken, long jobId, int trackId) {
                try {
                    remoteListener.transitionEvaluated(processDefName, activityName, transitionName, toBeTaken, jobId, trackId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public boolean wantsActivityInput() {
                try {
                    return remoteListener.wantsActivityInput();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // If the client cannot be reached, this reports that no activity input is
                    // wanted.
                    return false;
                }
            }
        }//end of inner class ProxyJobListener
    
     public synchronized void addJobListener(long id, RMIJobListener listener) throws Exception, RemoteException {
        ProxyJobListener proxyListener = new ProxyJobListener(listener, id);
        // Registering the same listener under two ids stores two separate entries, each with its
        // own proxy and its own mapNumbers.
        remoteListeners.put(Arrays.asList(new Object[] {new Long(id), listener}), proxyListener);
        engine.addJobListener(id, proxyListener);
    }

    public synchronized void addJobPoolListener(RMIJobPoolListener listener) throws Exception, RemoteException {
        ProxyJobPoolListener proxyListener = new ProxyJobPoolListener(listener);
        remoteListeners.put(listener, proxyListener);
        engine.addJobPoolListener(proxyListener);
    }

    public void connect(String[] argv) throws Exception, RemoteException {
        // On a non-main controller, connect does nothing.
        if (main) {
            engine.connect(argv);
        }
    }

    public void disconnect() throws Exception, RemoteException {
        // Unlike destroy, this ignores the main flag and always destroys the engine.
        engine.destroy();
    }

    public long createProcess(String processDefName, String inputData) throws Exception, RemoteException {
            // The input is XML text. Null gives a null node, and malformed text fails with
            // SAXException before any process is created.
            XiNode input = StringToXiNode(inputData);
            return engine.createProcess(processDefName, input);
    }
    
    public RemoteJobPoolEvent describeJob(long jobId) throws Exception, RemoteException {
        return makeRemoteJobPoolEvent(engine.describeJob(jobId));
    }

    public synchronized void destroy() throws Exception, RemoteException {
        // The main controller tears down the engine and then calls PEMain.shutdown. Its listener
        // map is left as it is.
        if (main) {
            engine.destroy();
            PEMain.shutdown();
        } else {
            //remove all my listeners from the engine
            Iterator it = remoteListeners.values().iterator();
            while (it.hasNext()) {
                // Any exception from removing one proxy is swallowed, so the remaining proxies are
                // still removed.
                try {
                    Object proxy = it.next();
                    if (proxy instanceof ProxyJobPoolListener) {
                        ProxyJobPoolListener listener = (ProxyJobPoolListener)proxy;
                        engine.removeJobPoolListener(listener);
                    } else {
                        // Only pool proxies and job proxies are ever stored, so anything that is
                        // not a pool proxy is a job proxy.
                        ProxyJobListener listener = (ProxyJobListener)proxy;
                        engine.removeJobListener(listener.id, listener);
                    }
                } catch (Exception ex) {
                }
            }
            // Clearing the map afterwards keeps a later remove call from finding proxies that are
            // no longer registered.
            remoteListeners.clear();
        }
    }
    
    public String getActivityClassName(String processDefName, String activityName) throws Exception, RemoteException {
        return engine.getActivityClassName(processDefName, activityName);
    }

    public Map getAttributes(long jobId, int trackId) throws Exception, RemoteException {
        VariableList list = engine.getAttributes(jobId, trackId);
        return VariableListToMap(list);
    }
    /**
     * A null list gives null, and a list with null names gives an empty map. Each variable becomes
     * a string. A node value is serialized as XML; otherwise the numeric value is written with
     * Double.toString, so a variable holding 3 comes out as "3.0".
     */
    private Map VariableListToMap(VariableList list) {
        if (list == null) return null;
        Map result = new HashMap();
        if (list.getVariableNames() != null) {
            Iterator it = list.getVariableNames().iterator();
            while (it.hasNext()) {
                String varName = (String)it.next();
                Variable var = list.getVariable(varName);
                XiNode node = var.getValue();
                String value;
                if (node != null) {
                    value = XiNodeToString(node);
                } else {
                    value = Double.toString(var.getNumber());
                }
                result.put(varName, value);
            }
        }
        return result;
    }

    public long[] getJobIds() throws RemoteException {
        return engine.getJobIds();
    }

    public RemoteJobStats getJobStats(long jobId) throws Exception, RemoteException {
        JobStats jobStats = engine.getJobStats(jobId);
        return makeRemoteJobStats(jobStats);
    }

    public String[] getProcessDefNames() throws RemoteException {
        return engine.getProcessDefNames();
    }

    public String getProcessEndActivity(String processDef) throws Exception, RemoteException {
        return engine.getProcessEndActivity(processDef);
    }

    public SmParticleTerm getProcessInput(String processDefName) throws Exception, RemoteException {
        // Always throws, so remote callers receive a RuntimeException and no schema term.
        throw new RuntimeException("this method not available remotely");
    }

    public SmParticleTerm getProcessOutput(String processDefName) throws Exception, RemoteException {
        throw new RuntimeException("this method not available remotely");
    }

    public String getProcessStartActivity(String processDef) throws Exception, RemoteException {
        return engine.getProcessStartActivity(processDef);
    }

    public Exception[] getProcessStartupExceptions() throws Exception, RemoteException {
        return engine.getProcessStartupExceptions();
    }

    public SmNamespaceProvider getSchemaProvider() throws Exception, RemoteException {
        throw new RuntimeException("this method not available remotely");
    }

    public boolean isConditionTrue(long jobId, String expression, String processDefName) throws Exception, RemoteException {
        return engine.isConditionTrue(jobId, expression, processDefName);
    }

    public boolean processHasInput(String processDefName) throws Exception, RemoteException {
        return engine.processHasInput(processDefName);
    }

    public boolean isRunning(long jobId) throws RemoteException {
        return engine.isRunning(jobId);
    }

    public String killJob(long jobId) throws Exception, RemoteException {
        return engine.killJob(jobId);
    }

    public synchronized void removeJobListener(long id, RMIJobListener listener) throws Exception, RemoteException {
        // The lookup key is rebuilt in the same shape used by addJobListener. If no entry matches,
        // proxy is null and that null is what the engine receives.
        ProxyJobListener proxy = (ProxyJobListener)remoteListeners.remove(Arrays.asList(new Object[] {new Long(id), listener}));
        engine.removeJobListener(id, proxy);
    }

    public synchronized void removeJobPoolListener(RMIJobPoolListener listener) throws Exception, RemoteException {
        ProxyJobPoolListener proxy = (ProxyJobPoolListener)remoteListeners.remove(listener);
        engine.removeJobPoolListener(proxy);
    }

    public void resumeProcess(long id) throws Exception, RemoteException {
        engine.resumeProcess(id);
    }

    /**
     * A null map sends a null VariableList to the engine. Otherwise every value must be a String
     * of XML text. A non-String value throws ClassCastException, and text that is not XML throws
     * SAXException before the engine is called.
     */
    public void setAttributes(long jobId, int trackId, Map attributes) throws Exception, RemoteException {
        VariableList result = null;
        if (attributes != null) {
            result = new VariableList(new String[0]);
            Iterator it = attributes.keySet().iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                String data = (String)attributes.get(key);
                XiNode node = StringToXiNode(data);
                result.setVariable(key, new Variable(node));
            }
        }
        engine.setAttributes(jobId, trackId, result);
    }

    public void start() throws Exception, RemoteException {
        engine.start();
    }

    public void suspend() throws Exception, RemoteException {
        engine.suspend();
    }

    public void updateConfig() throws Exception, RemoteException {
        engine.updateConfig();
    }
    
    /**
     * Serializes the node into an in-memory buffer as UTF-8 and decodes that buffer with the same
     * charset. A null node gives null. An IOException is printed and rethrown unchecked, so
     * callers need no throws clause.
     */
    public static String XiNodeToString(XiNode data) {
        String result = null;
        if (data != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                XiSerializer.serialize(data, bos, "UTF-8", true);
                result = bos.toString("UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("serialze error", e);
            }
        }
        return result;
    }
    
    public static XiNode StringToXiNode(String xml) throws SAXException, IOException {
        if (xml != null) {
            // A new parser is obtained on every call, so calls do not share parser state.
            XiParser instanceParser = XiParserFactory.newInstance();
            InputSource is = new InputSource(new StringReader(xml));
            return instanceParser.parse(is);
        }
        return null;
    }

    /**
     * Copies the event's public fields one by one, and converts the tracks separately so that no
     * TrackData object is sent to the client.
     */
    private RemoteJobPoolEvent makeRemoteJobPoolEvent(JobPoolEvent jpe)
    {
        RemoteJobPoolEvent result = new RemoteJobPoolEvent();
        result.source = jpe.source;
        result.state = jpe.state;
        result.jobCnt = jpe.jobCnt;
        result.op = jpe.op;
        result.jid = jpe.jid;
        result.workflow = jpe.workflow;
        result.jobName = jpe.jobName;
        result.nextTask = jpe.nextTask;
        result.trans = jpe.trans;
        result.errorExit = jpe.errorExit;
        result.tracks = makeRemoteTrackData(jpe.getTracks());
            
        return result;
    }

    /**
     * Builds a value object for the client from the engine event. The processData variable list is
     * also given a number from mapList, the caller's own per-listener list.
     */
    private RemoteJobEvent makeRemoteJobEvent(JobEvent je, ArrayList mapList)
    {
        RemoteJobEvent result = new RemoteJobEvent();
        result.setWhen(je.when);
        result.setProcessName(je.processName);
        result.setCalledProcessName(je.calledProcessName);
        result.setActivityName(je.activityName);
        result.setRc(je.rc);
        if (je.errorReport != null)
            result.setErrorReport(makeRemoteErrorReport(je.errorReport));
        else
            result.setErrorReport(null);
        result.setExecutionTime(je.executionTime);       
        //check to see if the map is already in the list of maps
        if (je.processData != null) {
            // The search uses == rather than equals, so only the very same VariableList object
            // counts as seen. For example, events carrying lists A, B, A get numbers 0, 1, 0. When
            // processData is null, no number is set and the map sent is null.
            int mapNum = -1;
            for (int i=0; i < mapList.size(); i++) {
                if (je.processData == mapList.get(i)) {
                    mapNum = i;
                    break;
                }
            }
            //if we did not find it , add it
            if (mapNum == -1) {
                mapNum = mapList.size();
                mapList.add(je.processData);
            }
            //set the place to hang the map
            result.setProcessDataNumber(mapNum);
        }
        //send the map
        result.setProcessData(VariableListToMap(je.processData));
        //make a string from the xinode
        if (je.activityData != null)
            result.setActivityData(XiNodeToString(je.activityData));
        else
            result.setActivityData(null);
        
        // Track, transition and recall values are copied unchanged.
        result.setTrackId(je.trackId);
        result.setTransitionName(je.transitionName);
        result.setRecall(je.recall);
        return result;
    }

    private RemoteErrorReport makeRemoteErrorReport(XiNode errorReport)
    {
        RemoteErrorReport result = new RemoteErrorReport();
        // The argument is the wrapper node. The fields below are read from its first child, and
        // the Engine constants name those child elements.
        errorReport = XiChild.getFirstChild(errorReport); // the report element, as Job.logError reads it
        result.stackTrace    = XiChild.getString(errorReport, Engine.STACK_TRACE);
        result.msg           = XiChild.getString(errorReport, Engine.MESSAGE);
        result.processStack  = XiChild.getString(errorReport, Engine.PROCESS_STACK_NAME_ELEMENT);
        result.msgCode       = XiChild.getString(errorReport, Engine.MESSAGE_CODE);
        XiNode dataNode = XiChild.getChild(errorReport, Engine.DATA_NAME_ELEMENT);
        // Data is serialized only when the element is present; otherwise result.data keeps its
        // default value.
        if (dataNode != null) 
        {
            result.data     = XiNodeToString(dataNode);
        }
           
        return result;
    }

    private RemoteTrackData[] makeRemoteTrackData(TrackData[] tracks)
    {
        // Both a null array and an empty array give null, not an empty array, so clients must
        // check for null.
        if ((tracks == null) || (tracks.length == 0))
            return null;
        RemoteTrackData[] remoteTracks = new RemoteTrackData[tracks.length];
        for (int i=0; i<tracks.length; i++)
        {
            remoteTracks[i] = makeRemoteTrackData(tracks[i]);
        }
        return remoteTracks;
    }

    private RemoteTrackData makeRemoteTrackData(TrackData track)
    {
        RemoteTrackData result = new RemoteTrackData();
        result.name = track.name;
        result.transitionDestTaskName = track.transitionDestTaskName;
        result.id  =  track.id;
        result.parentId = track.parentId;
        result.workflow = track.workflow;
        result.callStack = track.callStack;
        result.blocked = track.blocked;
        result.concurrencyId = track.concurrencyId;
        // A non-negative parentId marks a called track. For example, callStack "A", workflow "W"
        // and destination "T" give "A>W/T". A top-level track with callStack "A" gives "A:T", and
        // one with no callStack gives just "T".
        if (track.parentId > -1) { //called track
            StringBuffer buf = new StringBuffer(track.callStack);
            buf.append(">");
            buf.append(track.workflow);
            buf.append("/");
            buf.append(track.transitionDestTaskName);
            result.fullTaskName = buf.toString();
        } else if (track.callStack != null) {
            result.fullTaskName = track.callStack + ":" + track.transitionDestTaskName;
        } else {
            result.fullTaskName = track.transitionDestTaskName;
        }
        return result;
    }

    private RemoteJobStats makeRemoteJobStats(JobStats jobStats)
    {
        // Copies each stat field into a value object the client can receive, leaving the engine's
        // JobStats out of the RMI reply.
        RemoteJobStats result = new RemoteJobStats();
        result.id = jobStats.id;
        result.name = jobStats.name;
        result.trackingId = jobStats.trackingId;
        result.customId = jobStats.customId;
        result.status = jobStats.status;
        result.startTime = jobStats.startTime;
        result.processDef = jobStats.processDef;
        result.calledProcessDef = jobStats.calledProcessDef;
        result.currentActivity = jobStats.currentActivity;
        result.starter = jobStats.starter;
        return result;
    }

}
