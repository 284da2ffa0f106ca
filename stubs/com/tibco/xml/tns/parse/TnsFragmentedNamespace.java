// Stand-in for the outside XML library's target namespace gathered from several fragments.
package com.tibco.xml.tns.parse;

import com.tibco.xml.tns.TargetNamespace;

import java.util.Iterator;

public interface TnsFragmentedNamespace extends TargetNamespace {
    void addFragment(TnsFragment fragment);

    Iterator getFragments();
}
