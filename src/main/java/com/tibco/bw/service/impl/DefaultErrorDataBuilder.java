/*
 * Builds the error data that an error process receives, and keeps one builder per handler name in
 * a static registry. buildOutputClass creates a locked schema on its first call, with a
 * ProcessError element whose type has a required error code and an optional description and
 * message. The element is cached, so every later call returns the same declaration.
 * createOutputData fills a ProcessError element to match that schema, and buildkeyFromConfig turns
 * the configuration into the builder's key.
 */
package com.tibco.bw.service.impl;

import com.tibco.bw.service.ErrorDataBuilder;
import com.tibco.pe.core.OnErrorEventSource;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.xdata.DefaultSchemaErrorHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The error data of an error process (OnErrorEventSource): a ProcessError element with the error
 * code, the error description and the message that failed.
 */
public class DefaultErrorDataBuilder implements ErrorDataBuilder {
    /**
     * Maps each handler name to its builder. This raw HashMap is private and only touched inside
     * the synchronized getErrorDataBuilder, which keeps its reads and writes consistent across
     * threads.
     */
    private static final Map builders = new HashMap();

    /**
     * Null until the first buildOutputClass call succeeds; reads and writes happen under that
     * method's lock.
     */
    private SmElement outputClass;

    /**
     * One builder per handler name.
     */
    public static synchronized ErrorDataBuilder getErrorDataBuilder(String name) {
        ErrorDataBuilder b = (ErrorDataBuilder) builders.get(name);
        // A name seen for the first time gets a new builder. Later calls with the same name get
        // that same instance, and this includes null, because HashMap accepts a null key.
        if (b == null) {
            b = new DefaultErrorDataBuilder();
            builders.put(name, b);
        }
        return b;
    }

    public synchronized SmElement buildOutputClass() {
        if (outputClass == null) {
            MutableSchema schema = SmFactory.newInstance().createMutableSchema();
            MutableType type = MutableSupport.createType(schema, "processErrorType");
            // The error code must occur once, while the description and message may occur zero or
            // one time. This matches createOutputData, which leaves them out when the exception or
            // msg is null.
            MutableSupport.addRequiredLocalElement(type, OnErrorEventSource.ERRORCODE.getLocalName(), XSDL.STRING);
            MutableSupport.addLocalElement(type, OnErrorEventSource.ERRORDESC.getLocalName(), XSDL.STRING, 0, 1);
            MutableSupport.addLocalElement(type, OnErrorEventSource.MSGDATA.getLocalName(), XSDL.STRING, 0, 1);
            SmElement element = MutableSupport.createElement(schema, OnErrorEventSource.ProcessError, type);
            try {
                // Locking checks and freezes the schema, so it must follow every addition. If the
                // lock fails, the exception is thrown before outputClass is set, and the next call
                // builds the schema again.
                schema.lock(new DefaultSchemaErrorHandler());
            } catch (SmException e) {
                throw new RuntimeException("Couldn't create schema: " + e);
            }
            outputClass = element;
        }
        return outputClass;
    }

    /**
     * The text of the configuration, trimmed; "" without one.
     */
    public String buildkeyFromConfig(XiNode configParms) {
        return configParms == null ? "" : configParms.getStringValue().trim();
    }

    /**
     * A document with the ProcessError element. The description is the exception's message (its
     * class name when it has none); a node as msg is given in serialized form.
     */
    public XiNode createOutputData(Object msg, String errorCode, Throwable exception) throws Exception {
        XiNode error = XiFactoryFactory.newInstance().createElement(ExpandedName.makeName(OnErrorEventSource.ProcessError));
        // The code element is always written because the schema requires it; a null code becomes
        // an empty string.
        XiChild.appendString(error, OnErrorEventSource.ERRORCODE, errorCode == null ? "" : errorCode);
        if (exception != null) {
            String desc = exception.getMessage();
            XiChild.appendString(error, OnErrorEventSource.ERRORDESC, desc != null ? desc : exception.getClass().getName());
        }
        if (msg != null) {
            XiChild.appendString(error, OnErrorEventSource.MSGDATA,
                    msg instanceof XiNode ? XiSerializer.serialize((XiNode) msg) : msg.toString());
        }
        // The element is created detached and then placed under a new document from the same node
        // factory, so callers get a document node rather than a bare element.
        XiNode doc = error.getNodeFactory().createDocument();
        doc.appendChild(error);
        return doc;
    }
}
