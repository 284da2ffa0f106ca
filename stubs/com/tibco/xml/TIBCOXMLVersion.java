// Stand-in for the outside XML library's version information.
package com.tibco.xml;

public class TIBCOXMLVersion {
    /** Says that the XML work is done by this replacement on top of the JDK's JAXP. */
    public static String getBuildString() {
        return "XML library replacement 1.0 (JDK JAXP, Java " + System.getProperty("java.version") + ")";
    }
}
