// Stand-in for the outside XML library's JAXP factory set-up.
package com.tibco.xml.parsers.xmlfactories;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;

public class XMLParsersFactory {
    /**
     * Fixes the JAXP factory implementations for the whole process: each factory property not
     * already set names the implementation found now, so later look-ups skip the service search.
     */
    public static void bootstrapFactories() {
        fix("javax.xml.parsers.SAXParserFactory", SAXParserFactory.newInstance().getClass());
        fix("javax.xml.parsers.DocumentBuilderFactory", DocumentBuilderFactory.newInstance().getClass());
        fix("javax.xml.transform.TransformerFactory", TransformerFactory.newInstance().getClass());
    }

    private static void fix(String property, Class implementation) {
        if (System.getProperty(property) == null) System.setProperty(property, implementation.getName());
    }
}
