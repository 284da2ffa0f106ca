// Stand-in for the outside XML library's XML writer for fragments (with namespace declarations).
package com.tibco.xml.data;

public interface XmlFragmentEmitter extends XmlEmitter {
    /** Declares prefix ("" for the default) bound to uri on the next element opened. */
    void declareNamespace(String uri, String prefix);

    /** Records that prefix is already bound to uri where the fragment goes, so it is used but not declared. */
    void declareExistingPrefix(String prefix, String uri);

    /** Text to be kept as written (a CDATA section where the output has them). */
    void cdata(String value);
}
