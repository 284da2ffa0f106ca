// Stand-in for the outside XML library's default XML text serializer.
package com.tibco.xml.serialization;

import com.tibco.xml.serialization.impl.XmlContentWriter;

import java.io.Writer;

public class DefaultXmlContentSerializer extends XmlContentWriter {
    public DefaultXmlContentSerializer(Writer out, String encoding) {
        super(out, encoding);
    }
}
