// Stand-in for the outside XML library's part of a target namespace that one document defines.
package com.tibco.xml.tns.parse;

import com.tibco.xml.tns.TargetNamespace;

public interface TnsFragment extends TargetNamespace {
}
