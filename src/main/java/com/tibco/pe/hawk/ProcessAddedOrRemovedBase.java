/*
 * Shared Hawk method behind the process-added and process-removed notifications, each of which
 * carries only a ProcessId. onAction stores the id under the object's lock and calls onData.
 * onInvoke returns a row built from the stored id, and getReturns returns a sample row holding 0.
 */
package com.tibco.pe.hawk;

import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethodType;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

import com.tibco.pe.jmx.OpenAsyncMethod;

abstract class ProcessAddedOrRemovedBase extends OpenAsyncMethod
{
    ProcessAddedOrRemovedBase(String name, String desc, AmiMethodType type)
    {
        super(name, desc, type);
    }
    
    public AmiParameterList getArguments() { return null; }
    
    public AmiParameterList getReturns()
    {
        AmiParameterList args = new AmiParameterList();
        fillInOneReturnsEntry(args, true);
        return args;
    }

    void fillInOneReturnsEntry(AmiParameterList returns, boolean isSample)
    {
        returns.addElement(
            new AmiParameter( "ProcessId",
                            isSample ? 0L : _processId ) );
    }
    
    /**
     * Only processId is kept; the definition and starter arguments are not part of the published
     * row.
     */
    synchronized void onAction(long processId, String processDef, String processStarter)
    {
        _processId = processId;

        try {
            onData();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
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
    
    long _processId;
}
