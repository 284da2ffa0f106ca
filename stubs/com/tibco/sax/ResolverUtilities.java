// Stand-in for the outside XML library's location resolution helpers.
package com.tibco.sax;

import java.net.URI;
import java.net.URISyntaxException;

public class ResolverUtilities {
    /** The location resolved against the base URI (RFC 3986). */
    public static String makeAbsolute(String base, String location) {
        try {
            return new URI(base).resolve(location).toString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
