package com.tibco.pe.load;

/**
 * Namespace, location and local name of an error output.
 */

public class ErrorOutputData {

    /**
     * Leaves all three public fields null; callers fill them in directly.
     */
    public ErrorOutputData() {
        super();
    }

    public ErrorOutputData(String namespace, String location, String localName) {
        super();
        this.namespace = namespace;
        this.location = location;
        this.localName = localName;
    }

    public String namespace;
    public String location;
    public String localName;
}
