/*
 * Publishes changes to a process definition's counters as Hawk notifications, one counter per
 * notification. publishChangedCounters compares the current ProcessStats counters with the values
 * last sent for that definition. For each difference it calls onProcessDefUpdate, which stores the
 * definition, counter name and value in fields and calls onData. onInvoke turns those fields into
 * a ProcessDef, Name, Value row. Both publishing methods synchronize on this object, so the fields
 * and the per-definition map change under one lock.
 */
package com.tibco.pe.hawk;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

import com.tibco.pe.core.ProcessStats;
import com.tibco.pe.jmx.OpenAsyncMethod;

import java.util.HashMap;
import java.util.Map;

class OnProcessDefinitionUpdateMethod extends OpenAsyncMethod
{
    public OnProcessDefinitionUpdateMethod()
    {
        super("OnProcessDefinitionUpdate",
              "Asynchronous method. Called when a process definition counter (created, suspended, swapped, queued, aborted, completed, or checkpointed) changes for a process definition. This method will only be called for process definitions that have listeners have been added by previous calls to AddProcessDefinitionListener.",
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
     * The sample row uses fixed values: getReturns is first called while the superclass builds its
     * notification type, before the fields below are set.
     */
    void fillInOneReturnsEntry(AmiParameterList returns, boolean isSample)
    {
        returns.addElement(new AmiParameter( "ProcessDef", "Process definition name",
                   isSample ? "" : _processDef ) );
        returns.addElement(new AmiParameter( "Name", "Counter name",
                   isSample ? "" : _counterName ) );
        returns.addElement(new AmiParameter( "Value", "Counter value",
                   isSample ? 0L : _counterValue ) );
    }

    /**
     * Publishes each counter of the definition whose value differs from the one last published
     * for it, one update per counter.
     */
    synchronized void publishChangedCounters(String processDef, ProcessStats stats)
    {
        // The last-published array for a new definition starts as all zeros, so a counter still at
        // zero is not sent. For example, counters created 3 and completed 0 send only created=3; a
        // later call with created 4 and completed 1 sends both.
        long[] published = (long[]) _published.get(processDef);
        if (published == null) {
            published = new long[ProcessStats.NumCounters];
            _published.put(processDef, published);
        }
        for (int i = 0; i < ProcessStats.NumCounters; i++) {
            long value = stats.getCounter(i);
            if (value != published[i]) {
                published[i] = value;
                // The array entry is updated before publishing; onProcessDefUpdate synchronizes on
                // this same object, which the calling thread already holds, so the nested call
                // does not block.
                onProcessDefUpdate(processDef, stats.getCounterName(i), value);
            }
        }
    }

    /**
     * Maps each definition name to an array of NumCounters longs holding the values last published
     * for it.
     */
    Map _published = new HashMap();

    synchronized void onProcessDefUpdate(
        String processDef, String counterName,
        long counterValue)
    {
        _processDef = processDef;
        _counterName = counterName;
        _counterValue = counterValue;
        try {
            onData();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * These start as empty and zero, so a row built before the first update still has values.
     */
    String _processDef = "";
    String _counterName = "";
    long   _counterValue = 0;

    /**
     * Any failure while building the row is rethrown as an AmiException carrying the original
     * message.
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
}
