// Stand-in for the outside XML library's factory of types (instance form).
package com.tibco.xml.xdata.xpath.type;

import com.tibco.xml.schema.SmParticleTerm;

public interface XTypeFactoryIntf {
    XType create(SmParticleTerm term);

    XType createDocument(XType content);
}
