package com.tibco.pe.hawk;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

import com.tibco.pe.jmx.OpenAsyncMethod;

/**
 * Publishes one counter change for a process definition. The latest change is kept in the three
 * fields below.
 */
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
     * isSample is not consulted: the schema and the data both use the current fields. Those fields
     * start as "" and 0, so getReturns works before any update.
     */
    void fillInOneReturnsEntry(AmiParameterList returns, boolean isSample)
    {
        returns.addElement(new AmiParameter( "ProcessDef", "Process definition name",
                   _processDef ) );
        returns.addElement(new AmiParameter( "Name", "Counter name",
                   _counterName ) );
        returns.addElement(new AmiParameter( "Value", "Counter value",
                   _counterValue ) );
    }

    /**
     * Synchronized so the definition, counter name and value belong to the same update when onData
     * publishes them.
     */
    synchronized void onProcessDefUpdate(
        String processDef, String counterName,
        long counterValue)
    {
        _processDef = processDef;
        _counterName = counterName;
        _counterValue = counterValue;
        // A publishing failure is printed and not passed back to the code that changed the
        // counter.
        try {
            onData();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    String _processDef = "";
    String _counterName = "";
    long   _counterValue = 0;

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
