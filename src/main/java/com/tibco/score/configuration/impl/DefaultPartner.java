/*
 * A partner link that also carries a binding type, a partner configuration name and a
 * configuration location, and validates them in the two phases that
 * DefaultPartnerLink.resolveAndCheck runs in order. checkAssertions first applies the inherited
 * name and port type checks. Only when a non-blank binding type is set does it reject unknown
 * types, or else report missing or blank parts of the configuration name and location.
 * resolveAndCheckReferences then finds the configuration namespace through the resolver and the
 * named configuration within it, recording failures as errors on this component rather than
 * throwing.
 */
package com.tibco.score.configuration.impl;

import com.tibco.bw.service.config.factory.DefaultServiceConstants;
import com.tibco.bw.service.config.pc.Partner;
import com.tibco.bw.service.config.pc.PartnerConfiguration;
import com.tibco.bw.service.config.pc.factory.tns.PartnerConfigurationsNamespace;
import com.tibco.score.configuration.ScoreModel;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.helpers.NoNamespace;
import com.tibco.xml.tns.TargetNamespaceProvider;
import com.tibco.xml.tns.parse.TnsErrorSeverity;
import com.tibco.xml.ws.wsdl.WsPortType;

/**
 * @see com.tibco.bw.service.config.pc.Partner
 * 
 */
public class DefaultPartner extends DefaultPartnerLink implements Partner,
		DefaultServiceConstants {

	/**
	 * Null or blank skips every configuration check; otherwise it must match LOCAL, SOAP/HTTP or
	 * SOAP/JMS exactly, case and whitespace included.
	 */
	String bindingType;

	/**
	 * The namespace part must resolve to a PartnerConfigurationsNamespace and the local part must
	 * name a configuration inside it.
	 */
	ExpandedName configurationName;

	/**
	 * Only checked for being non-blank; no lookup is made with it.
	 */
	String configurationLocation;

	public DefaultPartner(ScoreModel document, ExpandedName name,
			WsPortType portType, String sourceFilename) {
		super(document, name, portType, sourceFilename);
	}

	public DefaultPartner(ScoreModel document, ExpandedName name,
			ExpandedName portTypeQn, String sourceFileName) {
		super(document, name, portTypeQn, sourceFileName);
	}

	/**
	 * Gets the component type for this component. The kind can be used to avoid
	 * expensive <code>instanceof</code> checks.
	 */
	public int getComponentType() {
		// The inherited getLabel maps this id to the "Partner" label used in the inherited error
		// messages.
		return PARTNER_COMPONENT_ID;
	}

	public void setBindingType(String bindingType) {
		this.bindingType = bindingType;
	}

	public void setConfigurationName(ExpandedName configurationName) {
		this.configurationName = configurationName;
	}

	public String getConfigurationLocation() {
		return configurationLocation;
	}

	public void setConfigurationLocation(String configurationLocation) {
		this.configurationLocation = configurationLocation;
	}

	protected void checkAssertions() {
		super.checkAssertions();

		String partnerName = getName() != null ? getName().getLocalName() : "";

		// check for binding type : "", null, "SOAP/HTTP", "SOAP/JMS" or "LOCAL"
		if (bindingType != null && !bindingType.trim().equals("")) {
			// A padded value such as " LOCAL" passes the blank test above but fails here, giving
			// BWBPEL-100109.
			if (!(bindingType.equals("LOCAL")
					|| bindingType.equals("SOAP/HTTP") || bindingType
					.equals("SOAP/JMS"))) {
				addError(TnsErrorSeverity.ERROR, "BWBPEL-100109", new Object[] {
						bindingType, partnerName });
			} else {
				// test the partnerConfiguration name
				if (configurationName == null) {
					addError(TnsErrorSeverity.ERROR, "BWBPEL-100110",
							new Object[] { partnerName });
				} else {

					// local name part
					if (configurationName.getLocalName() == null) {
						// A null local name is reported with the same code as a null configuration
						// name, while a blank one gets its own code below.
						addError(TnsErrorSeverity.ERROR, "BWBPEL-100110",
								new Object[] { partnerName });
					} else if (configurationName.getLocalName().trim().equals(
							"")) {
						addError(TnsErrorSeverity.ERROR, "BWBPEL-100111",
								new Object[] { configurationName.getLocalName(),
										partnerName });
					}

					// namespace part
					if (configurationName.getNamespaceURI() == NoNamespace.URI
							|| configurationName.getNamespaceURI() == null) {
						// A namespace that is the same reference as NoNamespace.URI counts as
						// absent, just like null.
						addError(TnsErrorSeverity.ERROR, "BWBPEL-100112",
								new Object[] { partnerName });
					} else if (configurationName.getNamespaceURI().trim()
							.equals("")) {
						addError(TnsErrorSeverity.ERROR, "BWBPEL-100113",
								new Object[] {
										configurationName.getNamespaceURI(),
										partnerName });
					}
				}

				// check configuration location ..
				if (configurationLocation == null
						|| configurationLocation.trim().equals("")) {
					// The location is passed even when null, so the message argument may be null.
					addError(TnsErrorSeverity.ERROR, "BWBPEL-100114",
							new Object[] { configurationLocation, partnerName });
				}
			}

		}

	}

	protected void resolveAndCheckReferences(TargetNamespaceProvider resolver) {
		// This runs even when checkAssertions reported errors. Only the binding types accepted
		// by checkAssertions trigger the lookup.
		super.resolveAndCheckReferences(resolver);

		String partnerName = getName() != null ? getName().getLocalName() : "";

		// check that the referenced partner configuration exists
		if (bindingType != null
				&& (bindingType.equals("LOCAL")
						|| bindingType.equals("SOAP/HTTP") || bindingType
						.equals("SOAP/JMS")) && configurationName != null) {
			String configNs = configurationName.getNamespaceURI();
			if (configNs != null && !configNs.trim().equals("")) {
				// The lookup asks only for a namespace of the partner configuration kind.
				PartnerConfigurationsNamespace partnerConfigDoc = (PartnerConfigurationsNamespace) resolver
						.getNamespace(configNs,
								PartnerConfigurationsNamespace.class);

				if (partnerConfigDoc == null) {
					// This reuses the blank-namespace code from checkAssertions, and the return
					// skips the local name lookup.
					addError(TnsErrorSeverity.ERROR, "BWBPEL-100113",
							new Object[] { configNs, partnerName });
					return;
				}

				String partnerConfigLocalName = configurationName.getLocalName();
				if (partnerConfigLocalName != null
						&& !partnerConfigLocalName.trim().equals("")) {

					PartnerConfiguration partnerConfig = partnerConfigDoc
							.getPartnerConfiguration(partnerConfigLocalName);
					if (partnerConfig == null) {
						// This reuses the code that checkAssertions gives a blank local name.
						addError(TnsErrorSeverity.ERROR, "BWBPEL-100111",
								new Object[] { partnerConfigLocalName,
										partnerName });
					}
				}

			}
		}

	}

	public String getType() {
		// Fixed for every instance, whatever the binding type.
		return "SCORE";
	}

}
