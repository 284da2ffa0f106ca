// Stand-in for the outside XML library's element node.
package com.tibco.xml.datamodel.nodes;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;
import com.tibco.xml.datamodel.XiFactory;

public class Element extends Node {
    public Element(XiFactory factory, ExpandedName name) {
        super(factory, XmlNodeKind.ELEMENT, name, null);
    }
}
