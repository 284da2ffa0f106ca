// Stand-in for the outside XML library's parser into a node tree.
package com.tibco.xml.datamodel;

import com.tibco.sax.SaxSupport;
import com.tibco.xml.datamodel.nodes.Builder;

import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** Parses XML with the JDK's namespace-aware SAX parser into a document node. */
public class XiParser {
    private final XiFactory factory;
    private EntityResolver entityResolver;
    private ErrorHandler errorHandler;

    public XiParser(XiFactory factory) {
        this.factory = factory;
    }

    /** Handlers for the following parses; null keeps the parser's own. */
    public void setParserHandlers(EntityResolver entityResolver, ErrorHandler errorHandler) {
        this.entityResolver = entityResolver;
        this.errorHandler = errorHandler;
    }

    public XiNode parse(InputSource source) throws SAXException, IOException {
        XMLReader reader = SaxSupport.getXMLReader();
        if (entityResolver != null) reader.setEntityResolver(entityResolver);
        // without a handler of its own, fatal errors are thrown and nothing is printed
        reader.setErrorHandler(errorHandler != null ? errorHandler : new DefaultHandler());
        Builder builder = new Builder(factory);
        reader.setContentHandler(builder);
        reader.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
        reader.parse(source);
        return builder.getNode();
    }

    /** Builds a document node from any JAXP source (a DOM node, SAX input or a stream). */
    public XiNode parse(Source source) throws TransformerException {
        Builder builder = new Builder(factory);
        SAXResult result = new SAXResult(builder);
        result.setLexicalHandler(builder);
        TransformerFactory.newInstance().newTransformer().transform(source, result);
        return builder.getNode();
    }
}
