// Stand-in for the outside I/O library's URI: java.net.URI gives the normalized full form.
package com.tibco.io.uri;

public class URI {

    private final String fullName;

    /** A text java.net.URI can't parse is kept as given. */
    public URI(String uri) {
        String full;
        try {
            full = new java.net.URI(uri).normalize().toString();
        } catch (java.net.URISyntaxException e) {
            full = uri;
        }
        this.fullName = full;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public String toString() {
        return fullName;
    }
}
