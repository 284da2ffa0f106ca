/*
 * Publishes one Hawk notification per executed activity. onActivityPreEval stores the job id and
 * JobEvent in fields and then calls onData. onInvoke builds a row from those fields with When,
 * ProcessId, ProcessDef, ActivityName and TrackId. getReturns builds the same layout with
 * placeholder values, and the method takes no arguments.
 */
package com.tibco.pe.hawk;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

import com.tibco.pe.core.JobEvent;
import com.tibco.pe.jmx.OpenAsyncMethod;

class OnProcessActivityMethod extends OpenAsyncMethod
{
    OnProcessActivityMethod()
    {
        super("OnProcessActivity",
              "Called when a process executes an activity. Only called if instrumentation has been enabled by a prior call to SetInstrumentProperty with a property name starting with \"Task.\".",
              AmiConstants.METHOD_TYPE_INFO);
    }
    
    /**
     * Synchronized, so a second activity cannot overwrite _jobId and _event while this one is
     * being published; an AmiException from onData is printed and not passed on to the caller.
     */
    synchronized void onActivityPreEval(long jobId, JobEvent event)
    {
        _jobId = jobId;
        _event = event;
        
        try {
            onData();
        }
        catch (AmiException e) {
            e.printStackTrace();
        }
    }
    
    public AmiParameterList getArguments() { return null; }
    
    public AmiParameterList getReturns()
    {
        AmiParameterList args = new AmiParameterList();
        fillInOneReturnsEntry(args, true);
        return args;
    }

    /**
     * With isSample true, placeholders replace every read of _event, so the layout can be built
     * while _event is still null; with isSample false, a null _event throws NullPointerException.
     */
    void fillInOneReturnsEntry(AmiParameterList returns, boolean isSample)
    {  
        returns.addElement(new AmiParameter( "When", "Time at which activity began",
                   isSample ? "" : EngineHawkMicroagent.dateTimeLongToString(_event.when) ) );
        returns.addElement(new AmiParameter( "ProcessId", "ID of process in which activity occurred",
                   isSample ? 0 : _jobId));
        returns.addElement(new AmiParameter( "ProcessDef", "Process definition for which activity occurred",
                   isSample ? "" : _event.processName));
        returns.addElement(new AmiParameter( "ActivityName", "Name of activity",
                   isSample ? "" : _event.activityName));
        returns.addElement(new AmiParameter( "TrackId", "ID of execution track in which activity occurred.",
               isSample ? 0 : _event.trackId));
    }
    
    /**
     * Any exception while building the row, such as a null _event, is rethrown as an AmiException
     * carrying the original message.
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
    JobEvent _event;
}
