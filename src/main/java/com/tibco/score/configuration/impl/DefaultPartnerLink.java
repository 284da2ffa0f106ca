package com.tibco.score.configuration.impl;

import com.tibco.score.configuration.ScoreComponent;
import com.tibco.score.configuration.ScoreModel;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.schema.helpers.NoNamespace;
import com.tibco.xml.tns.TargetNamespaceProvider;
import com.tibco.xml.tns.parse.TnsErrorSeverity;
import com.tibco.xml.tns.parse.TnsFragment;
import com.tibco.xml.tns.parse.helpers.TnsErrorContainerImpl;
import com.tibco.xml.tns.parse.helpers.TnsErrorReporter;
import com.tibco.xml.ws.wsdl.WsNamespace;
import com.tibco.xml.ws.wsdl.WsPortType;

/**
 * The default implementation of a partner link of a Score model.
 * 
 */
public class DefaultPartnerLink extends TnsErrorContainerImpl implements
		ScoreComponent {

	/** The owning document */
	protected ScoreModel document;

	/** A name for this PartnerLink. */
	protected ExpandedName name;

	/** A port type of this PartnerLink. */
	protected WsPortType portType;

	/** the sourceFileName of this PartnerLink */
	protected String sourceFileName;

	/**
	 * Set only by the qualified-name constructor. A link built with a WsPortType keeps this null,
	 * and checkAssertions then relies on the port type itself.
	 */
	ExpandedName portTypeQn;

	/**
	 * True from the qualified-name constructor until assignPortType stores the resolved port type.
	 */
	boolean holdingUnresolvedReferences;

	public DefaultPartnerLink(final ScoreModel document,
			final ExpandedName name, final WsPortType portType,
			final String sourceFilename) {
		this.name = name;
		this.portType = portType;
		this.sourceFileName = sourceFilename;
		this.document = document;
	}

	/**
	 * Unresolved form: the port type stays null until resolveAndCheckReferences finds portTypeQn
	 * in its namespace.
	 */
	public DefaultPartnerLink(ScoreModel document, ExpandedName name,
			ExpandedName portTypeQn, String sourceFileName) {
		this(document, name, (WsPortType) null, sourceFileName);
		this.portTypeQn = portTypeQn;
		this.holdingUnresolvedReferences = true;
	}

	public ExpandedName getName() {
		return this.name;
	}

	/**
	 * Throws NullPointerException when name is null. DefaultScoreModel.addPartner and
	 * addInputPartner call this.
	 */
	public String getLocalName() {
		return this.name.getLocalName();
	}

	public WsPortType getPortType() {
		return this.portType;
	}

	public String getSourceFileName() {
		return this.sourceFileName;
	}

	/**
	 * Reports the errors owned by this partner link to the error reporter. The
	 * cumulative flag is not used.
	 * 
	 */
	public void reportErrors(final TnsErrorReporter reporter,
			final TnsErrorSeverity filter, final boolean cumulative) {
		// Only this link's own errors are reported, filtered by severity; cumulative has no
		// effect.
		reportOwnErrors(reporter, filter);
	}

	/**
	 * Gets the component type for this component. The kind can be used to avoid
	 * expensive <code>instanceof</code> checks.
	 */
	public int getComponentType() {
		return PARTNER_LINK_COMPONENT_ID;
	}

	/**
	 * Gets the Fragment that contains this component.
	 */
	public TnsFragment getContainingFragment() {
		// Requires a non-null owning document.
		return getDocument().getSingleFragment();
	}

	/**
	 * Gets the expanded name of this component. All components have an expanded
	 * name.
	 */
	public ExpandedName getExpandedName() {
		return getName();
	}

	/**
	 * Gets the TNS document that this component belongs to.
	 */
	public ScoreModel getDocument() {
		return this.document;
	}

	protected void setPortType(WsPortType portType) {
		this.portType = portType;
	}

	public ExpandedName getPortTypeQn() {
		return this.portTypeQn;
	}

	public boolean isHoldingUnresolvedReferences() {
		return holdingUnresolvedReferences;
	}

	/**
	 * Checks the assertions of this partner link and resolves its port type
	 * reference.
	 * 
	 * @param resolver
	 */
	public void resolveAndCheck(TargetNamespaceProvider resolver) {
		// Assertions run before references, and both steps always run. The reference step skips
		// blank names on its own rather than relying on assertion results.
		checkAssertions();
		resolveAndCheckReferences(resolver);
	}

	protected void checkAssertions() {

		// getLabel throws IllegalStateException for component type 1. Only subclasses that return
		// 2 or 3 can be checked.
		String label = getLabel();

		// getName() must be non-null. A null or blank link name returns early and skips the port
		// type checks.
		if (getName().getLocalName() == null) {
			addError(TnsErrorSeverity.ERROR, "BWBPEL-100102",
					new Object[] { label });
			return;
		}

		if (getName().getLocalName().trim().equals("")) {
			addError(TnsErrorSeverity.ERROR, "BWBPEL-100103", new Object[] {
					label, getName().getLocalName() });
			return;
		}

		// the port type name
		if (portTypeQn == null && portType == null) {
			addError(TnsErrorSeverity.ERROR, "BWBPEL-100104",
					new Object[] { label, getName().getLocalName() });
		} else if (portTypeQn != null) {

			// local name part
			if (portTypeQn.getLocalName() == null) {
				addError(TnsErrorSeverity.ERROR, "BWBPEL-100104", new Object[] {
						label, getName().getLocalName() });
			} else if (portTypeQn.getLocalName().trim().equals("")) {
				addError(TnsErrorSeverity.ERROR, "BWBPEL-100105", new Object[] {
						portTypeQn.getLocalName(), label,
						getName().getLocalName() });
			}

			// namespace part
			if (portTypeQn.getNamespaceURI() == NoNamespace.URI
					|| portTypeQn.getNamespaceURI() == null) {
				// NoNamespace.URI is compared by reference, not with equals.
				addError(TnsErrorSeverity.ERROR, "BWBPEL-100106", new Object[] {
						label, getName().getLocalName() });
			} else if (portTypeQn.getNamespaceURI().trim().equals("")) {
				addError(TnsErrorSeverity.ERROR, "BWBPEL-100107", new Object[] {
						portTypeQn.getNamespaceURI(), label,
						getName().getLocalName() });
			}
		}

	}

	protected void resolveAndCheckReferences(TargetNamespaceProvider resolver) {
		// getLabel is called before any test, so this throws for component type 1 as well.
		String label = getLabel();

		if (portTypeQn != null) {

			String portTypeNs = portTypeQn.getNamespaceURI();
			if (portTypeNs != null && !portTypeNs.trim().equals("")) {
				WsNamespace portTypeNsDoc = (WsNamespace) resolver
						.getNamespace(portTypeNs, WsNamespace.class);

				if (portTypeNsDoc == null) {
					// An unknown namespace reuses code 100107, the code for a blank namespace. The
					// method stops because no port type can be looked up.
					addError(TnsErrorSeverity.ERROR, "BWBPEL-100107",
							new Object[] { portTypeNs, label,
									getName().getLocalName() });
					return;
				}

				String portTypeLocalName = portTypeQn.getLocalName();
				if (portTypeLocalName != null
						&& !portTypeLocalName.trim().equals("")) {

					// This local variable shadows the portType field.
					WsPortType portType = portTypeNsDoc
							.getPortType(portTypeLocalName);
					if (portType == null) {
						addError(TnsErrorSeverity.ERROR, "BWBPEL-100105",
								new Object[] { portTypeLocalName, label,
										getName().getLocalName() });
					} else if (isHoldingUnresolvedReferences()) {
						// Assigned only while unresolved, so a port type given to the constructor
						// is never replaced.
						assignPortType(portType);
					}
				}
			}
		}

	}

	/**
	 * Adds an error with the given severity, message code and arguments from
	 * the Score model error bundle.
	 * 
	 * @param severity
	 *            the severity of the message
	 * @param code
	 *            the id of the message
	 * @param args
	 *            message arguments
	 */
	protected void addError(final TnsErrorSeverity severity, final String code,
			final Object[] args) {
		// Uses the same message bundle as DefaultScoreModel.addError.
		addError(severity,
				"com.tibco.score.configuration.errors.ScoreModelErrorsTnsStyle",
				code, args, 1, 1);
	}

	/**
	 * Assigns a PortType to this object/instance.
	 * 
	 * @param portType
	 *            the port type to be assigned.
	 */
	private void assignPortType(final WsPortType portType) {
		// The only caller passes a value already tested for null.
		if (portType == null) {
			throw new IllegalArgumentException("The portType cannot be null");
		}

		this.setPortType(portType);

		// the port type is now resolved
		this.holdingUnresolvedReferences = false;

	}

	private String getLabel() {

		String label = null;

		// Any type other than 2 or 3 is rejected, including 1 from this class itself.
		if (this.getComponentType() == INPUT_PARTNER_COMPONENT_ID) {
			label = "Input Partner";
		} else if (this.getComponentType() == PARTNER_COMPONENT_ID) {
			label = "Partner";
		} else {
			throw new IllegalStateException(
					"A PartnerLink can either be an instance of either an InputPartner or a Partner");
		}

		return label;

	}
}
