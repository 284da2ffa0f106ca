/*
 * Client-side RMIDebugController that forwards each call to a remote controller found in the RMI
 * registry. connect must run first, because every other method uses the engine field it sets.
 * Listeners are wrapped in RMIJobListenerImpl or RMIJobPoolListenerImpl before they reach the
 * engine. Each wrapper is kept in a map keyed by the caller's listener so the remove methods can
 * pass the same wrapper back. getJobIds, getProcessDefNames and isRunning catch RemoteException
 * and return an empty array or false instead of throwing.
 */
package com.tibco.pe.remoteDebug;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class RMIDebugClient implements RMIDebugController {
    String host;
    int port;
    String name;
    /**
     * Remote stub returned by Naming.lookup; it stays null until connect succeeds.
     */
    private RMIDebugController engine;
    /**
     * Maps each caller listener to its wrapper. One map serves both job and pool listeners, so
     * adding the same listener again replaces its earlier wrapper entry.
     */
    private Map listeners = new HashMap();
    
    public RMIDebugClient(String host, int port, String name) {
        this.host = host;
        this.port = port;
        this.name = name;
    }
    
    public void addJobListener(long id, RMIJobListener listener) throws Exception {
        // The engine receives this wrapper, not the listener passed in.
        RMIJobListener remote = new RMIJobListenerImpl(listener);
        listeners.put(listener, remote);
        engine.addJobListener(id, remote);
    }

    public void addJobPoolListener(RMIJobPoolListener listener) throws Exception {
        RMIJobPoolListener remote = new RMIJobPoolListenerImpl(listener);
        listeners.put(listener, remote);
        engine.addJobPoolListener(remote);
    }

    public void connect(String[] argv) throws Exception {
        // With the DebugClient defaults this builds //localhost:1131/rmidebug.
        String toLookup = "//" + host + ":" + port + "/" + name;
        int tryCount = 0;
        int maxTries = 10;
        Exception lookupException = null;
        // retry the registry lookup, waiting a second between attempts
        while (tryCount<maxTries){
            try {
                engine = (RMIDebugController) Naming.lookup(toLookup);
                break;
            }
            catch (Exception e) {
                // A sleep follows every failed attempt, so ten failures cost about ten seconds
                // before connect gives up.
                tryCount++;
                lookupException = e;
                Thread.sleep(1000);
                continue;
            }
        }

        // engine is still null only if every attempt failed; the last lookup error becomes the
        // cause.
        if (engine == null){
            throw new Exception("target not found [" + toLookup +"]", lookupException);
        }        

        // With a null argv the engine is looked up but its connect is not called.
        if (argv != null) {
            engine.connect(argv);
        }
    }

    public void disconnect()  throws Exception, RemoteException{
        engine.disconnect();
        
    }

    public long createProcess(String processDefName, String inputData) throws Exception {
        return engine.createProcess(processDefName, inputData);
    }

    public RemoteJobPoolEvent describeJob(long jobId) throws Exception {
        return engine.describeJob(jobId);
    }

    public void destroy() throws Exception {
        engine.destroy();        
    }

    public String getActivityClassName(String processDefName, String activityName) throws Exception {
        return engine.getActivityClassName(processDefName, activityName);        
    }

    public Map getAttributes(long jobId, int trackId) throws Exception {
        return engine.getAttributes(jobId, trackId);
    }

    public long[] getJobIds() {
        try {
            return engine.getJobIds();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return new long[0];
    }

    public RemoteJobStats getJobStats(long jobId) throws Exception {
        return engine.getJobStats(jobId);
    }

    public String[] getProcessDefNames() {
        try {
            return engine.getProcessDefNames();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    public String getProcessEndActivity(String processDef) throws Exception {
        return engine.getProcessEndActivity(processDef);
    }

    public String getProcessStartActivity(String processDef) throws Exception {
        return engine.getProcessStartActivity(processDef);
    }

    public Exception[] getProcessStartupExceptions() throws Exception {
        return engine.getProcessStartupExceptions();
    }

    public boolean isConditionTrue(long jobId, String expression, String processDefName) throws Exception {
        return engine.isConditionTrue(jobId, expression, processDefName);
    }

    public boolean processHasInput(String processDefName) throws Exception {
        return engine.processHasInput(processDefName);
    }

    public boolean isRunning(long jobId) {
        try {
            return engine.isRunning(jobId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;        
    }

    public String killJob(long jobId) throws Exception {
       return engine.killJob(jobId);
    }

    public void removeJobListener(long id, RMIJobListener listener) throws Exception {
        // For a listener that was never added, remove returns null and null is what the engine
        // receives.
        RMIJobListener remote = (RMIJobListener) listeners.remove(listener);
        engine.removeJobListener(id, remote);
        
    }

    public void removeJobPoolListener(RMIJobPoolListener listener) throws Exception {
        RMIJobPoolListener remote = (RMIJobPoolListener)listeners.remove(listener);
        engine.removeJobPoolListener( remote);
    }

    public void resumeProcess(long id) throws Exception {
        engine.resumeProcess(id);
    }

    public void setAttributes(long jobId, int trackId, Map attributes) throws Exception {
        engine.setAttributes(jobId, trackId, attributes);
    }

    public void start() throws Exception {
        engine.start();
        
    }

    public void suspend() throws Exception {
        engine.suspend();
    }

    public void updateConfig() throws Exception {
        engine.updateConfig();
    }


}
