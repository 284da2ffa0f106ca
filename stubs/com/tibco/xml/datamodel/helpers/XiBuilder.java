// Stand-in for the outside XML library's content-event tree builder.
package com.tibco.xml.datamodel.helpers;

import com.tibco.xml.datamodel.XiFactory;
import com.tibco.xml.datamodel.nodes.Builder;

/** Builds nodes of the given factory from content events; see {@link Builder#getNode()}. */
public class XiBuilder extends Builder {
    public XiBuilder(XiFactory factory) {
        super(factory);
    }
}
