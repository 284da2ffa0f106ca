package com.tibco.pe.ema.utils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * DOM helpers for the documents the resource manager sends.
 */
public final class DOMUtils {
    private DOMUtils() {
    }

    /**
     * Parses xml into a DOM document. Malformed xml, or xml with a DTD, gives an
     * IllegalArgumentException.
     */
    public static Document stringToDOM(String xml, boolean namespaceAware) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(namespaceAware);
            // The resource manager's documents carry no DTD, so none is accepted.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot parse XML: " + e.getMessage(), e);
        }
    }
}
