/*
 * Partner record pairing a qualified name with a port type. It also holds a binding type and a
 * configuration location, which stay null until their setters are called.
 */
package com.tibco.bwpd.configuration.impl;

import com.tibco.bw.service.config.pc.Partner;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.ws.wsdl.WsPortType;

public class DefaultBWPartner implements Partner {

	private ExpandedName partnerNameQn;

	private WsPortType portType;


	private String bindingType;
	private String configurationLocation;
	
	public DefaultBWPartner(ExpandedName partnerName, WsPortType wsPortType) {
		this.partnerNameQn = partnerName;
		this.portType = wsPortType;

	}

	public void setBindingType(String sBindingType){
		this.bindingType = sBindingType;
	}

	public String getBindingType(){
		return this.bindingType;
	}

	/**
	 * Always reports the fixed partner type "bw", whatever binding type has been set.
	 */
	public String getType() {
		return "bw";
	}

	public ExpandedName getName() {
		return this.partnerNameQn;
	}

	/**
	 * Returns the local part of the name passed to the constructor; a null name makes this throw
	 * NullPointerException.
	 */
	@Override
	public String getLocalName() {
		return partnerNameQn.getLocalName();
	}



	@Override
	public WsPortType getPortType() {
		return this.portType;
	}


	public String getConfigurationLocation(){
		return configurationLocation;
	}

	/**
	 * Set the configuration location.
	 * 
	 * @param sConfLocation the configuration location.
	 */
	public void setConfigurationLocation(String sConfLocation){
		this.configurationLocation = sConfLocation;
	}
}
