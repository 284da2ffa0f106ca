package com.tibco.score.configuration;

import com.tibco.bw.service.config.pc.Partner;
import com.tibco.xml.tns.TargetNamespace;

import java.util.Iterator;

/**
 * Interface to an Score document
 */
public interface ScoreNamespace
    extends TargetNamespace {

	/// -- Target Namespace ------------------------------------------------

	/**
	 * Returns the namespace name of this document.
	 */
	public String getNamespace();

	/// -- Input Partner Operations ----------------------------------------------------
	
	/**
	 * Returns an iterator over the input partners that belong to this process.
	 */
	public Iterator getInputPartners();

	/**
	 * Returns the specific input partner associated with the given name
	 */
	public InputPartner getInputPartner(String name);
    
	/// -- Partner Operations ----------------------------------------------------
	
	/**
	 * Returns an iterator over the partners that belong to this namespace.
	 */
	public Iterator getPartners();

	/**
	 * Returns the specific partner associated with the given name
	 */
	public Partner getPartner(String name);	
	
}
