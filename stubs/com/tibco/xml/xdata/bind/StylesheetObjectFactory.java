// Stand-in for the outside XML library's reader of stored stylesheet files (.xsl, .xslt) into mapping trees.
package com.tibco.xml.xdata.bind;

import com.tibco.objectrepo.object.ObjectFactory;
import com.tibco.objectrepo.object.ObjectReadException;
import com.tibco.objectrepo.object.SubstitutionVariableAccessor;

import java.io.InputStream;
import java.util.Iterator;

import org.xml.sax.InputSource;

public class StylesheetObjectFactory extends ObjectFactory {
    /** The file as a StylesheetBinding. */
    public Object newInstance(String uri, InputStream stream, Iterator properties, Class objectType,
            SubstitutionVariableAccessor varAccessor) throws ObjectReadException {
        try {
            return ReadFromXSLT.read(new InputSource(stream));
        } catch (Exception e) {
            throw new ObjectReadException(e, null);
        }
    }
}
