package com.tibco.xml.nsutils;

import com.tibco.xml.datamodel.XiNode;

import java.util.Map;

/**
 * Rewrites the prefixes a node uses in its own values (for example QName-valued attributes)
 * after namespace prefixes were renamed.
 */
public interface NodePrefixRenamer
{
	/**
	 * @param oldToNew old prefix (String) to new prefix (String)
	 */
	void renameLocalPrefixUsages(XiNode node, Map oldToNew);
}
