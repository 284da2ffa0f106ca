// Stand-in for the outside XML library's result of running an input mapping.
package com.tibco.xml.xdata;

import com.tibco.xml.datamodel.XiNode;

import org.xml.sax.SAXException;

/** The document a mapping made, or the error that stopped it. */
public class InputData {
    private final XiNode node;
    private final Exception error;

    public InputData(XiNode node, Exception error) {
        this.node = node;
        this.error = error;
    }

    /** The document; null when the mapping failed. */
    public XiNode getXiNode() {
        return node;
    }

    public void assertNoErrors() throws SAXException {
        if (error instanceof SAXException) throw (SAXException) error;
        if (error != null) throw new SAXException(error.getMessage(), error);
    }
}
