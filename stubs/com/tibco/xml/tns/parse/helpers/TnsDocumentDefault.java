// Stand-in for the outside XML library's base of a document that holds a single fragment.
package com.tibco.xml.tns.parse.helpers;

import com.tibco.xml.tns.parse.TnsDocument;
import com.tibco.xml.tns.parse.TnsFragment;

import java.util.Collections;
import java.util.Iterator;

public abstract class TnsDocumentDefault extends TnsErrorContainerImpl implements TnsDocument {
    protected TnsFragmentDefault m_fragment;
    private String location;

    public TnsDocumentDefault(int expectedNumberOfKinds) {
        m_fragment = createSingleFragment(expectedNumberOfKinds);
    }

    protected abstract TnsFragmentDefault createSingleFragment(int expectedNumberOfKinds);

    public Iterator getFragments() {
        return Collections.singletonList(m_fragment).iterator();
    }

    public TnsFragment getSingleFragment() {
        return m_fragment;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
