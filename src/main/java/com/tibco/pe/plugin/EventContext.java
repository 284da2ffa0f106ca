package com.tibco.pe.plugin;

import com.tibco.pe.plugin.transaction.BWTransaction;
import com.tibco.pe.plugin.transaction.BWXAResource;
import com.tibco.pe.plugin.transaction.LocalTransactionResource;
import com.tibco.sdk.MTrackingInfo;
import com.tibco.xml.datamodel.XiNode;

/**
 * Every hook has a working default, so a subclass overrides only what it needs even though the
 * class is abstract. The release override here is empty and does not call super, so the claim
 * check that PseudoSerializable.release removes stays unless a subclass removes it.
 */
public abstract class EventContext extends PseudoSerializable {
	/**
	 ** confirm is called during local branch processing to indicate
	 * the event has been safely received, should be called prior to
	 * any work actually taking place.
	 */
	public void confirm() throws ActivityException {}
	/**
	 ** reply is called during final execution to reply to the
	 * request.
	 */
	public void reply(XiNode replyData) throws ActivityException {}
	
	/**
	 * By default the event data is returned unchanged.
	 */
	public XiNode postProcess(XiNode eventData) throws ActivityException 
	{
		return eventData;
	}	
	
	/**
	 * Like in a try/finally block. As soon as confirm/reply are called and activity is started
	 * and is successful, need to call this for cleanup.
	 */
	@Override
	public void release() throws ActivityException {}
    
	/**
	 * returns null by default. Activities/EventSources can use a different implementation
	 * if appropriate.
	 * 
	 * @return A MTrackingInfo for this event.
	 * @throws ActivityException
	 */
	public MTrackingInfo getTrackingInfo() throws ActivityException
	{
	    return null;
	}
	
    
    public XiNode postPostProcessing(XiNode eventData, ProcessContext pc) throws ActivityException 
    {
        return eventData;
    }
    
    /**
     * This and the following transaction getters return null by default, so callers must handle
     * null.
     */
    public BWXAResource getXAResource() throws ActivityException
    {
        return null;
    }
    
    public LocalTransactionResource getLocalTransactionResource() throws ActivityException
    {
        return null;
    }
    
    public BWTransaction getXATransaction()
    {
    	return null;
    }
    
    public String getXATMKey() 
    {
    	return null;
    }
}
