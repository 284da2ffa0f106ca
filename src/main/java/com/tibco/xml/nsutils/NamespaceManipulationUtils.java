package com.tibco.xml.nsutils;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiNamespace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps namespace declarations in step with the names a tree uses.
 */
public class NamespaceManipulationUtils
{
	private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

	/**
	 * Gives the importer a prefix for every namespace used in the element and attribute names
	 * of the tree, suggesting the prefix the tree declares for it.
	 */
	public static void findUndeclaredNamespacesRecursive(XiNode node, NamespaceImporter importer) {
		Set used = new LinkedHashSet();
		Map declared = new HashMap();
		collect(node, used, declared, true);
		for (Iterator i = used.iterator(); i.hasNext();) {
			String uri = (String) i.next();
			String prefix = (String) declared.get(uri);
			importer.getOrAddPrefixForNamespaceURI(uri, prefix != null ? prefix : "ns");
		}
	}

	/**
	 * Declares on the node every namespace that an element or attribute name in its tree uses
	 * without a declaration in scope, so the tree can be written out on its own. The prefix is
	 * one the tree declares for it elsewhere if free there, otherwise ns0, ns1, ...
	 */
	public static void addAllNamespacesUsedRecursively(XiNode node) {
		Set undeclared = new LinkedHashSet();
		Map declared = new HashMap();
		collect(node, undeclared, declared, false);
		int n = 0;
		for (Iterator i = undeclared.iterator(); i.hasNext();) {
			String uri = (String) i.next();
			String prefix = (String) declared.get(uri);
			while (prefix == null || isBound(node, prefix)) {
				prefix = "ns" + n++;
			}
			XiNamespace.setNamespace(node, prefix, uri);
		}
	}

	/**
	 * Collects the namespaces used in names (all of them, or only those without a usable
	 * prefix in scope where used) and the first non-default prefix the tree declares for each.
	 */
	private static void collect(XiNode node, Set used, Map declared, boolean all) {
		if (node.getNodeKind() == XmlNodeKind.ELEMENT) {
			for (Iterator i = node.getNamespaces(); i.hasNext();) {
				XiNode ns = (XiNode) i.next();
				String prefix = ns.getName().getLocalName();
				if (prefix.length() > 0 && !declared.containsKey(ns.getStringValue())) {
					declared.put(ns.getStringValue(), prefix);
				}
			}
			use(node, node.getName(), used, all, false);
			for (XiNode a = node.getFirstAttribute(); a != null; a = a.getNextSibling()) {
				use(node, a.getName(), used, all, true);
			}
		}
		for (XiNode c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			collect(c, used, declared, all);
		}
	}

	private static void use(XiNode at, ExpandedName name, Set used, boolean all, boolean attribute) {
		String uri = name.getNamespaceURI();
		if (uri.length() == 0 || uri.equals(XML_NS)) {
			return;
		}
		String prefix = null;
		try {
			prefix = at.getPrefixForNamespaceURI(uri);
		} catch (XiNode.NamespaceNotFoundException e) {
			// not declared where it is used
		}
		if (all || prefix == null || (attribute && prefix.length() == 0)) {
			used.add(uri);
		}
	}

	private static boolean isBound(XiNode node, String prefix) {
		try {
			node.getNamespaceURIForPrefix(prefix);
			return true;
		} catch (XiNode.PrefixNotFoundException e) {
			return false;
		}
	}
}
