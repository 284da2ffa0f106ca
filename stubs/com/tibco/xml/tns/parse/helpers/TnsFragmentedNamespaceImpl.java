// Stand-in for the outside XML library's target namespace made of several document fragments.
package com.tibco.xml.tns.parse.helpers;

import com.tibco.xml.tns.TnsComponent;
import com.tibco.xml.tns.parse.TnsFragment;
import com.tibco.xml.tns.parse.TnsFragmentedNamespace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Lookups go through the fragments in the order they were added; the first match wins. */
public class TnsFragmentedNamespaceImpl implements TnsFragmentedNamespace {
    protected final List m_fragments = new ArrayList();

    public void addFragment(TnsFragment fragment) {
        m_fragments.add(fragment);
    }

    public Iterator getFragments() {
        return m_fragments.iterator();
    }

    public String getNamespaceURI() {
        return m_fragments.isEmpty() ? null : ((TnsFragment) m_fragments.get(0)).getNamespaceURI();
    }

    public TnsComponent getComponent(String name, int kind) {
        for (int i = 0; i < m_fragments.size(); i++) {
            TnsComponent c = ((TnsFragment) m_fragments.get(i)).getComponent(name, kind);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    public Iterator getComponents(int kind) {
        List all = new ArrayList();
        for (int i = 0; i < m_fragments.size(); i++) {
            for (Iterator it = ((TnsFragment) m_fragments.get(i)).getComponents(kind); it.hasNext();) {
                all.add(it.next());
            }
        }
        return all.iterator();
    }
}
