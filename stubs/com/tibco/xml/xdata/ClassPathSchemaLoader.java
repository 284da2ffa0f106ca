// Stand-in for the outside XML library's loader of schemas kept as class path resources.
package com.tibco.xml.xdata;

import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.parse.SmParseSupport;

import java.io.InputStream;
import java.net.URL;

import org.xml.sax.InputSource;

public abstract class ClassPathSchemaLoader {
    /** The loader the resources are read through. */
    protected abstract ClassLoader getClassLoader();

    /** Reads the XML Schema resource; a missing or broken one is an IllegalStateException. */
    protected SmSchema loadSchema(String resourcePath, String name) {
        URL url = getClassLoader().getResource(resourcePath);
        if (url == null) throw new IllegalStateException("Schema resource not found: " + resourcePath + " (" + name + ")");
        try {
            InputStream in = url.openStream();
            try {
                InputSource source = new InputSource(in);
                source.setSystemId(url.toExternalForm());
                return SmParseSupport.parseSchema(source);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load schema " + resourcePath + ": " + e.getMessage(), e);
        }
    }
}
