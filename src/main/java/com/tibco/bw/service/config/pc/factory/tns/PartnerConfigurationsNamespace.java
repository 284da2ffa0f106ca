package com.tibco.bw.service.config.pc.factory.tns;

import com.tibco.bw.service.config.pc.PartnerConfiguration;
import com.tibco.xml.tns.TargetNamespace;

/**
 * A target namespace of partner configurations, looked up by local name.
 */
public interface PartnerConfigurationsNamespace extends TargetNamespace {
	public PartnerConfiguration getPartnerConfiguration(String localName);
}
