package com.tibco.score.configuration;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.tns.TnsComponent;

/**
 * Elements of an Score document
 */
public interface ScoreComponent extends TnsComponent {
	
	/// -- component IDs ---------------------------------------------------
	public static final int
		UNKNOWN_COMPONENT_ID        = 0,
		PARTNER_LINK_COMPONENT_ID   = 1,
        INPUT_PARTNER_COMPONENT_ID  = 2,
		PARTNER_COMPONENT_ID        = 3,
		SCORE_DOC_COMPONENT_ID 		= 100;
		
		
    
	/// -- Properties ------------------------------------------------------
	
	/**
	 * Returns the qualified name of this component
	 */
	public ExpandedName getName();

    
    /**
     * Unqualified counterpart of getName. Like InputPartner.getLocalName, it carries no namespace.
     */
    public String getLocalName() ;
	
    /// -- Parents ---------------------------------------------------------
	
	/**
	 * Returns the document to which this component directly or indirectly
	 * belongs. If this component is itself the document, this method returns
	 * this component.
	 */
	public ScoreModel getDocument();
	
}
