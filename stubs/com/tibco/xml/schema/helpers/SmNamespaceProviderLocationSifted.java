// Stand-in for the outside XML library's schema namespace provider narrowed to the schema files a resource imports.
package com.tibco.xml.schema.helpers;

import com.tibco.xml.schema.SmNamespace;
import com.tibco.xml.schema.SmNamespaceProvider;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.tns.parse.TnsFragmentedNamespace;
import com.tibco.xml.tns.parse.helpers.TnsFragmentedNamespaceImpl;

import java.util.Iterator;

/**
 * A namespace spread over several schema files is narrowed to the files the sieve finds relevant;
 * a namespace with none of them, or held by one schema, is passed on whole.
 */
public class SmNamespaceProviderLocationSifted implements SmNamespaceProvider {
    /** Says whether a schema file (absolute location) is relevant. */
    public interface LocationSieve {
        boolean locationIsRelevant(String location);
    }

    private final SmNamespaceProvider backEnd;
    private final LocationSieve sieve;

    public SmNamespaceProviderLocationSifted(SmNamespaceProvider backEnd, LocationSieve sieve) {
        this.backEnd = backEnd;
        this.sieve = sieve;
    }

    public SmNamespace getNamespace(String namespaceURI) {
        SmNamespace ns = backEnd.getNamespace(namespaceURI);
        if (!(ns instanceof TnsFragmentedNamespace)) {
            return ns;
        }
        Sifted sifted = new Sifted();
        for (Iterator it = ((TnsFragmentedNamespace) ns).getFragments(); it.hasNext();) {
            Object f = it.next();
            if (f instanceof SmSchema && ((SmSchema) f).getLocation() != null
                    && sieve.locationIsRelevant(((SmSchema) f).getLocation())) {
                sifted.addFragment((SmSchema) f);
            }
        }
        return sifted.getFragments().hasNext() ? sifted : ns;
    }

    /** The relevant schemas of one namespace. */
    public static class Sifted extends TnsFragmentedNamespaceImpl implements SmNamespace {
    }
}
