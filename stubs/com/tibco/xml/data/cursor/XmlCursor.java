// Stand-in for the outside XML library's navigating reader over an XML tree.
package com.tibco.xml.data.cursor;

import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.data.primitive.XmlNodeKind;

/**
 * A position in an XML tree. The moves return false and stay put when there is nowhere to go;
 * from an attribute, moveToFollowingSibling goes to the next attribute and moveToParent to
 * its element.
 */
public interface XmlCursor {
    XmlNodeKind getNodeKind();

    ExpandedName getName();

    String getStringValue();

    String getAttributeStringValue(ExpandedName name);

    boolean moveToFirstChild();

    boolean moveToFirstAttribute();

    boolean moveToFollowingSibling();

    boolean moveToParent();
}
