// Stand-in for the outside XML library's element declaration that is built in memory.
package com.tibco.xml.schema.build;

import com.tibco.xml.schema.SmElement;

public interface MutableElement extends SmElement {
}
