package com.tibco.score.configuration;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.ws.wsdl.WsPortType;

/**
 * Decribes a partner which can invoke this process.
 * 
 */
public interface InputPartner {
	/// -- properties ------------------------------------------------------
	
	/**
	 * gets the externally-visible name of the input partner
	 */
	public ExpandedName getName();

	/**
	 * gets the externally-visible local name of the input partner (no namespace)
	 */
	public String getLocalName();
	
	/**
	 * gets input partner's port type.
	 */
	public WsPortType getPortType();

	/**
	 * gets input partner's port type qname
	 */
	public ExpandedName getPortTypeQn();

	/**
	 * gets the internally-used name for this service.
	 */
	public ExpandedName getImplementationName(); 
	
	/**
	 * gets the name of the wsdl file (interface for the port type of this service)
	 */
	public String getSourceFileName();

}
