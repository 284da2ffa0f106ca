// Stand-in for the outside XML library's namespace context with nested (pushed) levels.
package com.tibco.xml.data.primitive;

public interface MutableNamespaceContext extends NamespaceContext {
    /** The enclosing level of this context. */
    MutableNamespaceContext popNamespaceContext();
}
