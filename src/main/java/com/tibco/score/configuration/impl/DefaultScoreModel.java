package com.tibco.score.configuration.impl;

import com.tibco.bw.service.config.pc.Partner;
import com.tibco.score.configuration.InputPartner;
import com.tibco.score.configuration.ScoreModel;
import com.tibco.xml.tns.TargetNamespaceProvider;
import com.tibco.xml.tns.TnsComponent;
import com.tibco.xml.tns.parse.TnsErrorSeverity;
import com.tibco.xml.tns.parse.TnsImport;
import com.tibco.xml.tns.parse.helpers.TnsDocumentDefault;
import com.tibco.xml.tns.parse.helpers.TnsFragmentDefault;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Default implementation of the Score TNS document representation, backed by
 * a single fragment.
 * 
 */
public class DefaultScoreModel extends TnsDocumentDefault implements ScoreModel {

	/**
	 * Keyed by local name. Partners and input partners use separate maps, so equal names in the
	 * two kinds do not clash.
	 */
	private HashMap<String, String> partner_IntfLocation_Map = new HashMap<String, String>();

	private HashMap<String, String> inputPartner_IntfLocation_Map = new HashMap<String, String>();

	public DefaultScoreModel() {
		super(100);
	}

	public String getNamespace() {
		return getFragment().getNamespaceURI();
	}

	public void setNamespace(String namespace) {
		getFragment().setNamespace(namespace);
	}

	/**
	 * @see com.tibco.xml.tns.parse.helpers.TnsDocumentDefault#createSingleFragment(int)
	 */
	protected TnsFragmentDefault createSingleFragment(
			final int expectedNumberOfKinds) {
		// getFragment casts m_fragment to DefaultScoreFragment, so the single fragment must be
		// created here.
		TnsFragmentDefault fragment = new DefaultScoreFragment(
				expectedNumberOfKinds);
		fragment.setDocument(this);

		return fragment;
	}

	public Iterator getInputPartners() {
		return getFragment().getInputPartners();
	}

	public InputPartner getInputPartner(String name) {
		return getFragment().getInputPartner(name);
	}

	public Iterator getPartners() {
		return getFragment().getPartners();
	}

	public Partner getPartner(String name) {
		return getFragment().getPartner(name);
	}

	private DefaultScoreFragment getFragment() {
		return (DefaultScoreFragment) m_fragment;
	}

	public void addInputPartner(DefaultInputPartner inputPartner,
			String inputPartnerInterfaceLocation) {

		// For a duplicate name the first component is kept, and this lookup also searches imports.
		// The interface location is still overwritten with the latest value, even null.
		if (getInputPartner(inputPartner.getLocalName()) == null) {
			getFragment().addComponent(inputPartner);
		}

		inputPartner_IntfLocation_Map.put(inputPartner.getLocalName(),
				inputPartnerInterfaceLocation);
	}

	public void addPartner(DefaultPartner partner,
			String partnerInterfaceLocation) {

		// Same rule as addInputPartner: the first partner with a name is kept, but its location is
		// replaced.
		if (getPartner(partner.getLocalName()) == null) {
			getFragment().addComponent(partner);
		}

		partner_IntfLocation_Map.put(partner.getLocalName(),
				partnerInterfaceLocation);
	}

	public void addImport(TnsImport tnsImport) {
		getFragment().addImport(tnsImport);
	}

	public String getNamespaceURI() {
		return getFragment().getNamespaceURI();
	}

	// The following methods are all delegated to the fragment

	public TnsComponent getComponent(String name, int kind)
			throws IllegalArgumentException {
		return getFragment().getComponent(name, kind);
	}

	public Iterator getComponents(int componentType)
			throws IllegalArgumentException {
		return getFragment().getComponents(componentType);
	}

	/**
	 * Checks the assertions of this document. The resolver is not used.
	 * 
	 * @param resolver
	 *            the namespace provider
	 */
	public void resolveAndCheck(TargetNamespaceProvider resolver) {
		// The resolver is unused. DefaultScoreFragment.resolveAndCheck calls this before checking
		// the partner links.
		checkAssertions();
	}

	protected void checkAssertions() {

		// check if the target namespace is mentioned
		if (getNamespace() == null) {
			// Only null warns. setNamespace turns blank into NoNamespace.URI, so this warning
			// fires only for a namespace never set through it.
			addError(TnsErrorSeverity.WARNING, "BWBPEL-100101", null);
		}

		// check if input partners are mentioned
		Iterator itInputPartners = getInputPartners();
		// The count includes input partners from imported fragments.
		if (!itInputPartners.hasNext()) {
			addError(TnsErrorSeverity.WARNING, "BWBPEL-100115", null);
		}
	}

	/**
	 * Adds an error with the given severity, message code and arguments from
	 * the Score model error bundle.
	 * 
	 * @param severity
	 *            the severity of the message
	 * @param messageCode
	 *            the id of the message
	 * @param messageArguments
	 *            message arguments
	 */
	protected void addError(final TnsErrorSeverity severity,
			final String messageCode, final Object[] messageArguments) {
		addError(severity,
				"com.tibco.score.configuration.errors.ScoreModelErrorsTnsStyle",
				messageCode, messageArguments, 1, 1);
	}

	/**
	 * Returns null for an unknown name or one stored with a null location.
	 */
	public String getPartnerInterfaceLocation(String partnerName) {
		return partner_IntfLocation_Map.get(partnerName);
	}
	
	public String getInputPartnerInterfaceLocation(String inputPartnerName) {
		return inputPartner_IntfLocation_Map.get(inputPartnerName);
	}

}
