package com.tibco.pe.load;

import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.object.ObjectWriteException;
import com.tibco.objectrepo.object.ObjectWriteState;
import com.tibco.xml.datamodel.XiNode;

/**
 * A trivial factory that uses the XiNode itself as the object, built on
 * ProcessModelXiNodeObjectFactory
 */
public class SharedResourceObjectFactory extends ProcessModelXiNodeObjectFactory{

    /**
     * The parsed element is the object itself, so no conversion is needed. getNodeForObject throws
     * ClassCastException for anything but an XiNode.
     */
    public Object createObjectForData(XiNode data) {
        return data;
    }

    public XiNode getNodeForObject(Object o) {
        return (XiNode) o;
    }

    public ObjectWriteState write(Object o, ObjectProvider provider) throws ObjectWriteException {
        return null;
    }


}
