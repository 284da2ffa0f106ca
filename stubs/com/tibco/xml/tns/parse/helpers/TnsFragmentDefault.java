// Stand-in for the outside XML library's base of a document fragment: components by kind and name, plus imports.
package com.tibco.xml.tns.parse.helpers;

import com.tibco.xml.tns.TargetNamespace;
import com.tibco.xml.tns.TargetNamespaceProvider;
import com.tibco.xml.tns.TnsComponent;
import com.tibco.xml.tns.parse.TnsDocument;
import com.tibco.xml.tns.parse.TnsFragment;
import com.tibco.xml.tns.parse.TnsImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class TnsFragmentDefault implements TnsFragment {
    /** The fragments of the imported namespaces; null until resolveAndCheck has run. */
    protected List m_fragments;

    private final Map componentsByKind;
    private final List imports = new ArrayList();
    private TnsDocument document;
    private String namespaceURI;

    public TnsFragmentDefault(int expectedNumberOfKinds) {
        componentsByKind = new HashMap(Math.max(expectedNumberOfKinds, 1));
    }

    /** What replaces two components of one kind and name; null keeps the first. */
    protected abstract TnsComponent makeCollisionMarker(TnsComponent component1, TnsComponent component2);

    public void setDocument(TnsDocument document) {
        this.document = document;
    }

    public TnsDocument getDocument() {
        return document;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public void setNamespaceURI(String namespaceURI) {
        this.namespaceURI = namespaceURI;
    }

    public void addComponent(TnsComponent component) {
        Integer kind = new Integer(component.getComponentType());
        Map byName = (Map) componentsByKind.get(kind);
        if (byName == null) {
            byName = new LinkedHashMap();
            componentsByKind.put(kind, byName);
        }
        String name = component.getExpandedName().getLocalName();
        TnsComponent old = (TnsComponent) byName.get(name);
        if (old != null) {
            TnsComponent marker = makeCollisionMarker(old, component);
            if (marker != null) {
                byName.put(name, marker);
            }
            return;
        }
        byName.put(name, component);
    }

    public void addImport(TnsImport tnsImport) {
        imports.add(tnsImport);
    }

    public TnsComponent getComponent(String name, int kind) {
        Map byName = (Map) componentsByKind.get(new Integer(kind));
        return byName == null ? null : (TnsComponent) byName.get(name);
    }

    public Iterator getComponents(int kind) {
        Map byName = (Map) componentsByKind.get(new Integer(kind));
        return byName == null ? new ArrayList().iterator() : new ArrayList(byName.values()).iterator();
    }

    /** Looks up every import in the provider; the fragments found become m_fragments. */
    public void resolveAndCheck(TargetNamespaceProvider provider) {
        m_fragments = new ArrayList();
        for (int i = 0; i < imports.size(); i++) {
            TnsImport imp = (TnsImport) imports.get(i);
            TargetNamespace ns = provider == null ? null : provider.getNamespace(imp.getNamespaceURI(), imp.getNamespaceType());
            if (ns instanceof TnsFragment) {
                m_fragments.add(ns);
            }
        }
    }
}
