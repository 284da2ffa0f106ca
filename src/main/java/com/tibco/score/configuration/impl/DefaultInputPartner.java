package com.tibco.score.configuration.impl;

import com.tibco.score.configuration.InputPartner;
import com.tibco.score.configuration.ScoreModel;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.ws.wsdl.WsPortType;

/**
 * @see com.tibco.score.configuration.InputPartner
 * 
 */
public class DefaultInputPartner extends DefaultPartnerLink implements
		InputPartner {

	public DefaultInputPartner(ScoreModel document, ExpandedName name,
			WsPortType portType, String sourceFilename) {
		super(document, name, portType, sourceFilename);
	}

	public DefaultInputPartner(ScoreModel document, ExpandedName name,
			ExpandedName portTypeQn, String sourceFileName) {
		super(document, name, portTypeQn, sourceFileName);
	}

	/**
	 * Gets the component type for this component. The kind can be used to avoid
	 * expensive <code>instanceof</code> checks.
	 */
	public int getComponentType() {
		// Type code 2 marks an input partner: getLabel and the fragment's input partner lookups
		// both depend on this value.
		return INPUT_PARTNER_COMPONENT_ID;
	}

	/**
	 * The implementation name is the partner link's own name.
	 */
	public ExpandedName getImplementationName() {
		return getName();
	}

}
