// Stand-in for the outside XML library's support for Java object references in schemas and data.
package com.tibco.xml.conversion.javaschema;

import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmComponent;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmModelGroup;
import com.tibco.xml.schema.SmParticle;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.SmType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A Java object reference is an element whose type is in a namespace starting with "java://"; its
 * value is the claim check under which the job keeps the object.
 */
public class ObjectRefSchema {
    public static final String JAVA_NAMESPACE_PREFIX = "java://";

    public static boolean isObjectReference(SmType type) {
        return type != null && type.getNamespace() != null && type.getNamespace().startsWith(JAVA_NAMESPACE_PREFIX);
    }

    /** True if an element declared in the schema, at any depth, is an object reference. */
    public static boolean hasObjectReference(SmSchema schema) {
        if (schema == null) {
            return false;
        }
        Set seen = new HashSet();
        for (Iterator it = schema.getComponents(SmComponent.ELEMENT); it.hasNext();) {
            if (hasObjectReference(((SmElement) it.next()).getType(), seen)) {
                return true;
            }
        }
        for (Iterator it = schema.getComponents(SmComponent.TYPE); it.hasNext();) {
            if (hasObjectReference((SmType) it.next(), seen)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasObjectReference(SmType type, Set seen) {
        if (isObjectReference(type)) {
            return true;
        }
        return type != null && seen.add(type) && hasObjectReference(type.getContentModel(), seen);
    }

    private static boolean hasObjectReference(SmModelGroup group, Set seen) {
        for (Iterator it = group == null ? null : group.getParticles(); it != null && it.hasNext();) {
            Object term = ((SmParticle) it.next()).getTerm();
            if (term instanceof SmElement ? hasObjectReference(((SmElement) term).getType(), seen)
                    : term instanceof SmModelGroup && hasObjectReference((SmModelGroup) term, seen)) {
                return true;
            }
        }
        return false;
    }

    /** The elements in the tree (the node and its descendants) typed as object references. */
    public static List getJavaObjects(XiNode node) {
        List found = new ArrayList();
        collect(node, found);
        return found;
    }

    private static void collect(XiNode node, List found) {
        if (node.getNodeKind() == XmlNodeKind.ELEMENT && isObjectReference(node.getType())) {
            found.add(node);
        }
        for (XiNode c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            collect(c, found);
        }
    }
}
