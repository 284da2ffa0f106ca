// Stand-in for the outside XML library's type definition that is built in memory.
package com.tibco.xml.schema.build;

import com.tibco.xml.schema.SmType;

public interface MutableType extends SmType {
    void setNamespace(String namespaceURI);
}
