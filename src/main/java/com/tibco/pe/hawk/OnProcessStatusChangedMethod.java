/*
 * Publishes a Hawk notification when a process is suspended or resumed. onStatusChanged stores the
 * job id, active flag, time and JobStats in fields under the object's lock, then calls onData.
 * onInvoke builds a ProcessId, When, Active, TrackingId, ProcessDef row from those fields.
 * getReturns builds the same layout with placeholder values.
 */
package com.tibco.pe.hawk;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

import com.tibco.pe.core.JobStats;
import com.tibco.pe.jmx.OpenAsyncMethod;

class OnProcessStatusChangedMethod extends OpenAsyncMethod
{
    OnProcessStatusChangedMethod()
    {
        super("OnProcessStatusChanged",
              "Called when a process is suspended or resumed",
              AmiConstants.METHOD_TYPE_INFO);
    }
    
    public AmiParameterList getArguments() { return null; }
    
    public AmiParameterList getReturns()
    {
        AmiParameterList args = new AmiParameterList();
        fillInOneReturnsEntry(args, true);
        return args;
    }

    /**
     * An exception from onData is printed and swallowed, so the caller's status change goes ahead
     * regardless.
     */
    synchronized void onStatusChanged(
        long jobId, boolean active,
        long when, JobStats jobStats)
    {
        _jobId = jobId;
        _active = active;
        _when = when;
        _stats = jobStats;
        
        try {
            onData();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sample mode avoids every read of _stats, which is null until the first status change
     * arrives.
     */
    void fillInOneReturnsEntry(AmiParameterList returns, boolean isSample)
    {
            returns.addElement(
                new AmiParameter( "ProcessId",
                                isSample ? 0L : _jobId ) );
            
            returns.addElement(new AmiParameter( "When", 
                                        isSample ? "" : 
                                        EngineHawkMicroagent.dateTimeLongToString(_when)) );
                                        
            returns.addElement(new AmiParameter( "Active",
                                            isSample ? false : _active ) );
                                            
            returns.addElement(new AmiParameter( "TrackingId", 
                                            isSample ? "" : _stats.trackingId) );
                                            
            // A job running a called process reports the called definition, otherwise its own
            // definition. For example, calledProcessDef null and processDef "A" gives "A", while
            // calledProcessDef "B" gives "B".
            returns.addElement(new AmiParameter( "ProcessDef",
                                            isSample ? "" :
                                            _stats.calledProcessDef == null ?
                                            _stats.processDef :
                                            _stats.calledProcessDef) );
    }
    
    /**
     * Any failure, such as a null _stats, becomes an AmiException carrying the original message.
     */
    public AmiParameterList onInvoke(AmiParameterList inParams)
        throws AmiException
    {
        AmiParameterList values = null;
        try {
            values = new AmiParameterList();
            fillInOneReturnsEntry(values, false);
            return values;
        }
        catch (Exception e) {
            throw new AmiException(5003,
                                        e.getMessage());
        }
    }
    
    long _jobId;
    boolean _active;
    long _when;
    JobStats _stats;
}
