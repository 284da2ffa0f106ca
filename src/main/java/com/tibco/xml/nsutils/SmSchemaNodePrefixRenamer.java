/*
 * Rewrites namespace prefixes inside the values of "ref" and "type" attributes of one schema node,
 * using a map from old prefix to new prefix.
 */
package com.tibco.xml.nsutils;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.QName;
import com.tibco.xml.datamodel.XiNode;

import java.util.Map;

public class SmSchemaNodePrefixRenamer
implements NodePrefixRenamer {
    private static final ExpandedName REF_NAME = ExpandedName.makeName("ref");
    private static final ExpandedName TYPE_NAME = ExpandedName.makeName("type");

    /**
     * Shared single instance; the private constructor stops other instances, and the class keeps
     * no state between calls.
     */
    public static final NodePrefixRenamer INSTANCE = new SmSchemaNodePrefixRenamer();

    private SmSchemaNodePrefixRenamer() {}

    public void renameLocalPrefixUsages(XiNode node, Map oldToNew) {
        for (XiNode attr = node.getFirstAttribute(); attr != null; attr = attr.getNextSibling()) {
            ExpandedName aname = attr.getName();
            // Only attributes whose names match these two bare local names are rewritten; all
            // others are left alone.
            if (aname.equals(REF_NAME) || aname.equals(TYPE_NAME)) {
                String name = attr.getStringValue();
                QName qn = new QName(name);
                String n = (String) oldToNew.get(qn.getPrefix());
                // Example: with the map {xs→xsd}, the value "xs:string" becomes "xsd:string"; a
                // prefix that has no entry in the map leaves the value unchanged.
                if (n != null) {
                    QName nqn = new QName(n, qn.getLocalName());
                    attr.setStringValue(nqn.toString());
                }
            }
        }
    }
}
