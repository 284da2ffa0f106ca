package com.tibco.bw.util;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiAttribute;
import com.tibco.xml.nsutils.ImportRegistry;
import com.tibco.xml.nsutils.ImportRegistryEntry;
import com.tibco.xml.nsutils.NamespaceImporter;
import com.tibco.xml.xdata.DefaultImportRegistry;
import com.tibco.xml.xdata.DefaultNamespaceMapper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads and writes the namespace declarations and import elements of a saved document's root,
 * so that the names in it can be resolved after loading.
 */
public final class QNameLoadSaveUtils {
    private QNameLoadSaveUtils() {
    }

    /**
     * The namespace declarations of the element as a namespace mapper.
     */
    public static NamespaceImporter readNamespaces(XiNode element) {
        NamespaceImporter nm = new DefaultNamespaceMapper();
        for (Iterator i = element.getNamespaces(); i.hasNext();) {
            XiNode ns = (XiNode) i.next();
            nm.getOrAddPrefixForNamespaceURI(ns.getStringValue(), ns.getName().getLocalName());
        }
        return nm;
    }

    /**
     * Declares every prefix of the mapper on the element.
     */
    public static void writeNamespaces(XiNode element, NamespaceImporter nm) {
        for (Iterator i = nm.getPrefixes(); i.hasNext();) {
            String prefix = (String) i.next();
            try {
                element.setNamespace(element.getNodeFactory().createNamespace(prefix,
                        nm.getNamespaceURIForPrefix(prefix)));
            } catch (Exception e) {
                // a prefix listed but not bound is left out
            }
        }
    }

    /**
     * The child elements of the given name as imports: the namespace attribute, and the location
     * from schemaLocation or location.
     */
    public static ImportRegistry readImports(XiNode element, ExpandedName importName) {
        ArrayList imports = new ArrayList();
        for (XiNode c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeKind() == XmlNodeKind.ELEMENT && importName.equals(c.getName())) {
                String ns = XiAttribute.getStringValue(c, "namespace");
                String loc = XiAttribute.getStringValue(c, "schemaLocation");
                if (loc == null) {
                    loc = XiAttribute.getStringValue(c, "location");
                }
                imports.add(new ImportRegistryEntry(ns == null ? "" : ns, loc));
            }
        }
        ImportRegistry registry = new DefaultImportRegistry();
        registry.setImports((ImportRegistryEntry[]) imports.toArray(new ImportRegistryEntry[imports.size()]));
        return registry;
    }

    /**
     * Appends one import element per entry, the location under the given attribute name.
     */
    public static void writeImports(XiNode element, ImportRegistry registry, ExpandedName importName,
            String locationAttribute) {
        if (registry == null) {
            return;
        }
        ImportRegistryEntry[] imports = registry.getImports();
        for (int i = 0; i < imports.length; i++) {
            XiNode c = element.getNodeFactory().createElement(importName);
            XiAttribute.setStringValue(c, "namespace", imports[i].getNamespaceURI());
            if (imports[i].getLocation() != null) {
                XiAttribute.setStringValue(c, locationAttribute, imports[i].getLocation());
            }
            element.appendChild(c);
        }
    }
}
