/*
 * Reports process starter state changes to Hawk, batching the changes that arrive between reads.
 * onStateChange records the latest StarterEvent for each starter name and calls onData. onInvoke
 * returns one Name, StarterActivityName, State group for each pending event, then empties the
 * pending set. Both sides lock pendingStateChanges, so no event can be added while a batch is
 * being drained.
 */
package com.tibco.pe.hawk;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

import com.tibco.pe.core.StarterEvent;
import com.tibco.pe.jmx.OpenAsyncMethod;

import java.util.HashMap;
import java.util.Iterator;

public class OnStarterStateChangedMethod extends OpenAsyncMethod
{
    /**
     * Keyed by getName(): if a starter changes state twice before onInvoke runs, only the second
     * event is kept.
     */
    HashMap pendingStateChanges = new HashMap();
    
    public OnStarterStateChangedMethod()
    {
        super("OnStarterStateChanged", "Called when a process starter changes state", AmiConstants.METHOD_TYPE_INFO);
    }

    void onStateChange(StarterEvent se)
    {
        synchronized(pendingStateChanges){
            pendingStateChanges.put(se.getName(),se);
            try{
                // onData is called with the map lock still held; Java monitors are reentrant, so a
                // nested onInvoke on the same thread would not block.
                onData();
            }catch(AmiException e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Marks the Name column as the index of the returned rows.
     */
    public String[] getIndexName()
    {
        return new String[]{Name};
    }
    
    public AmiParameterList getArguments() { return null; }
    
    public AmiParameterList getReturns()
    {
        AmiParameterList returns = new AmiParameterList();
        
        returns.addElement(new AmiParameter( Name,   "Process or Service Agent name", ""));
        returns.addElement(new AmiParameter( "StarterActivityName", "Starter activity name for process starter", ""));
        returns.addElement(new AmiParameter( "State", "Starter state: INACTIVE, ACTIVE, or FLOW-CONTROLLED", ""));

        return returns;

    }

    public AmiParameterList onInvoke(AmiParameterList inParams)
        throws AmiException
    {
        AmiParameterList values = null;
        synchronized(pendingStateChanges){
            try {
                values = new AmiParameterList();

                // HashMap iteration order is unspecified, so the groups do not come out in arrival
                // order.
                Iterator it = pendingStateChanges.values().iterator();
                while(it.hasNext()){
                    fillInOneReturnsEntry(values,(StarterEvent)it.next());
                }
                
                return values;
            }
            catch (Exception e) {
                throw new AmiException(5003,e.getMessage());
            }
            finally{
                // Clearing in finally empties the batch even when building it fails, so those
                // events are dropped rather than retried.
                pendingStateChanges.clear();
            }
        }
    }
    
    void fillInOneReturnsEntry(AmiParameterList returns, StarterEvent se)
    {
        returns.addElement( new AmiParameter( Name,se.getName()));
        returns.addElement(new AmiParameter( "StarterActivityName",se.getStarterName()));
        returns.addElement(new AmiParameter( "State",se.getState()));

    }

    final static String Name = "Name";
}
