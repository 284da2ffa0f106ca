// Stand-in for the outside XML library's WSDL namespace provider narrowed to the WSDL files a resource imports.
package com.tibco.xml.ws.wsdl.helpers;

import com.tibco.xml.tns.parse.TnsDocument;
import com.tibco.xml.tns.parse.TnsFragment;
import com.tibco.xml.tns.parse.TnsFragmentedNamespace;
import com.tibco.xml.tns.parse.helpers.TnsFragmentedNamespaceImpl;
import com.tibco.xml.ws.wsdl.WsNamespace;
import com.tibco.xml.ws.wsdl.WsNamespaceProvider;

import java.util.Iterator;

/**
 * A namespace spread over several WSDL files is narrowed to the files the sieve finds relevant;
 * a namespace with none of them, or held by one file, is passed on whole.
 */
public class WsNamespaceProviderLocationSifted implements WsNamespaceProvider {
    /** Says whether a WSDL file (absolute location) is relevant. */
    public interface LocationSieve {
        boolean locationIsRelevant(String location);
    }

    private final WsNamespaceProvider backEnd;
    private final LocationSieve sieve;

    public WsNamespaceProviderLocationSifted(WsNamespaceProvider backEnd, LocationSieve sieve) {
        this.backEnd = backEnd;
        this.sieve = sieve;
    }

    public WsNamespace getNamespace(String namespaceURI) {
        WsNamespace ns = backEnd.getNamespace(namespaceURI);
        if (!(ns instanceof TnsFragmentedNamespace)) {
            return ns;
        }
        Sifted sifted = new Sifted();
        for (Iterator it = ((TnsFragmentedNamespace) ns).getFragments(); it.hasNext();) {
            Object f = it.next();
            String location = f instanceof TnsDocument ? ((TnsDocument) f).getLocation() : null;
            if (location != null && sieve.locationIsRelevant(location)) {
                sifted.addFragment((TnsFragment) f);
            }
        }
        return sifted.getFragments().hasNext() ? sifted : ns;
    }

    /** The relevant WSDL files of one namespace. */
    public static class Sifted extends TnsFragmentedNamespaceImpl implements WsNamespace {
    }
}
