package com.tibco.bw.service.config.pc;

import com.tibco.xml.ws.wsdl.WsPortType;

/**
 * A service a process calls: its name and the port type it is called through.
 */
public interface Partner {
	public String getLocalName();

	public WsPortType getPortType();
}
