// Stand-in for the outside XML library's entity resolver that reads nothing.
package com.tibco.sax;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/** Resolves every external entity (DTDs included) to empty text, so nothing is fetched. */
public class EmptyEntityResolver implements EntityResolver {
    public InputSource resolveEntity(String publicId, String systemId) {
        InputSource s = new InputSource(new StringReader(""));
        s.setPublicId(publicId);
        s.setSystemId(systemId);
        return s;
    }
}
