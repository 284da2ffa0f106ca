package com.tibco.bw.service.config.factory;

import com.tibco.xml.data.primitive.ExpandedName;

/**
 * Names of the partner rows of a process definition: each row element holds the partner's name,
 * its interface (port type name, namespace and WSDL location) and where its configuration is.
 */
public interface DefaultServiceConstants {

	public static final ExpandedName ROW_QN = ExpandedName.makeName("row");

	public static final ExpandedName PARTNER_NAME_QN = ExpandedName.makeName("partnerName");

	public static final ExpandedName PARTNER_INTERFACE_NAME_QN = ExpandedName.makeName("partnerInterfaceName");

	public static final ExpandedName PARTNER_INTERFACE_NS_QN = ExpandedName.makeName("partnerInterfaceNs");

	public static final ExpandedName PARTNER_INTERFACE_LOCATION_QN = ExpandedName.makeName("partnerInterfaceLocation");

	public static final ExpandedName PARTNER_CONFIGURATION_LOCATION_QN = ExpandedName.makeName("partnerConfigurationLocation");
}
