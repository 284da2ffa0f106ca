package com.tibco.score.configuration.impl;

import com.tibco.bw.service.config.pc.Partner;
import com.tibco.score.configuration.InputPartner;
import com.tibco.score.configuration.ScoreNamespace;
import com.tibco.score.configuration.ScoreNamespaceKind;
import com.tibco.util.coll.Iterators;
import com.tibco.xml.schema.helpers.NoNamespace;
import com.tibco.xml.tns.TargetNamespaceProvider;
import com.tibco.xml.tns.TnsComponent;
import com.tibco.xml.tns.parse.TnsFragment;
import com.tibco.xml.tns.parse.TnsNamespaceKind;
import com.tibco.xml.tns.parse.helpers.TnsFragmentDefault;

import java.util.Iterator;

/**
 * A default implementation of the <code>ScoreNamespace</code> document
 * fragment.
 * 
 */
public class DefaultScoreFragment extends TnsFragmentDefault implements
		TnsFragment, ScoreNamespace {

	/**
	 * Create a new namespace description.
	 * 
	 * @param expectedNumberOfKinds
	 *            an estimated number of component kinds in this fragment
	 */
	public DefaultScoreFragment(final int expectedNumberOfKinds) {
		super(expectedNumberOfKinds);
	}

	/**
	 * Returning null means no marker component is made when two components collide.
	 */
	protected TnsComponent makeCollisionMarker(final TnsComponent component1,
			final TnsComponent component2) {
		// no collision markers are used
		return null;
	}

	public Class getNamespaceType() {
		return ScoreNamespace.class;
	}

	public TnsNamespaceKind getNamespaceKind() {
		return ScoreNamespaceKind.getInstance();
	}

	public String getNamespace() {
		return getNamespaceURI();
	}

	public void setNamespace(String namespaceURI) {
		// A null or blank namespace is stored as NoNamespace.URI, so a namespace set through here
		// is never null.
		if (namespaceURI == null || namespaceURI.trim().equals(""))
			namespaceURI = NoNamespace.URI;
		setNamespaceURI(namespaceURI);
	}

	public Iterator getInputPartners() {
		// Type codes 2 and 3 must match getComponentType in DefaultInputPartner and
		// DefaultPartner.
		return getComponents(2);
	}

	public InputPartner getInputPartner(String name) {
		return (InputPartner) getComponent(name, 2);
	}

	public Iterator getPartners() {
		return getComponents(3);
	}

	public Partner getPartner(String name) {
		return (Partner) getComponent(name, 3);
	}

	/**
	 * Can be used obtain the components of one component type within the scope
	 * of the containing document. Note that the components are not sorted in
	 * any specific order.
	 * 
	 * @param componentType
	 *            the type of component requested.
	 * @return an iterator through a list of matching components
	 */
	public Iterator getComponents(int componentType) {
		Iterator comps = super.getComponents(componentType);

		if (m_fragments != null) {
			// Slot 0 holds the local components, then one slot per imported fragment in list
			// order. For example, 2 imports give an array of 3 iterators.
			Iterator[] internals = new Iterator[m_fragments.size() + 1];
			internals[0] = comps;
			for (int i = 1; i < internals.length; i++) {
				internals[i] = ((TnsFragment) m_fragments.get(i - 1))
						.getComponents(componentType);
			}

			return Iterators.combine(internals);
		} else {
			return comps;
		}
	}

	/**
	 * Finds the component with the specified name in the local fragment or any
	 * of the nested imported fragments. Returns null if not found. The
	 * component is searched in all the imports, the results will be returned from
	 * the first found result.
	 * 
	 * @param name
	 *            The component name.
	 * @param componentType
	 *            one of the component kinds defined according to the
	 *            particularly implementation
	 * @return The component or null if not found.
	 */
	public TnsComponent getComponent(String name, int componentType) {
		TnsComponent c = super.getComponent(name, componentType);

		// Local components shadow imports. Among the imports, the first one in list order that has
		// the name wins.
		if (c == null && m_fragments != null) {
			int size = m_fragments.size();
			for (int i = 0; i < size; i++) {
				TnsFragment tnsFragment = (TnsFragment) m_fragments.get(i);
				c = tnsFragment.getComponent(name, componentType);

				if (c != null) {
					// break if the component is found
					break;
				}
			}
		}

		return c;
	}

	public void resolveAndCheck(TargetNamespaceProvider provider) {
		// The base runs first, then the document's own assertions, then every partner link.
		// Document warnings are therefore added before link errors.
		super.resolveAndCheck(provider);

		getDocument().resolveAndCheck(provider);

		resolvePartnerLinks(provider);

	}

	private void resolvePartnerLinks(TargetNamespaceProvider provider) {

		// resolve input partners
		resolvePartnerLinks(getInputPartners(), provider);

		// resolve partners
		resolvePartnerLinks(getPartners(), provider);
	}

	private void resolvePartnerLinks(Iterator itPartnerLinks,
			TargetNamespaceProvider provider) {
		while (itPartnerLinks.hasNext()) {
			// Every type 2 or 3 component, including those from imported fragments, must be a
			// DefaultPartnerLink, or this cast throws ClassCastException.
			DefaultPartnerLink partnerLink = (DefaultPartnerLink) itPartnerLinks
					.next();
			partnerLink.resolveAndCheck(provider);
		}
	}

}
