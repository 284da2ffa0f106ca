package com.tibco.xml;

import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.SmType;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.ws.wsdl.WsMessage;
import com.tibco.xml.ws.wsdl.WsMessagePart;
import com.tibco.xml.ws.wsdl.WsWsdl;

import java.util.Iterator;

/**
 * Utility class for wsdl to schema generation
 */
public class WsdlToSchemaUtil {

    /**
     * Create schema model for the wsdl document
     * @param wsdlDoc wsdl document
     * @return the schema model holding an element for each message
     */
    public static SmSchema createSchemaFromWsdl(WsWsdl wsdlDoc) {
        
        //Create schema
        MutableSchema schema = SmFactory.newInstance().createMutableSchema();
        // Every element built below goes into this one schema, so all share the wsdl target
        // namespace.
        schema.setNamespace(wsdlDoc.getTargetNamespace());
        
        //iterate all messages and create elements
        Iterator itMessages = wsdlDoc.getMessages();
        // One element per message, in the order the wsdl iterator returns them.
        while (itMessages.hasNext()) {
            WsMessage message = (WsMessage) itMessages.next();
            createElement(message, schema);
        }        
        return schema;
    }

    /**
     * Create element declaration for the wsdl message
     * @param message the wsdl message
     * @return element that can be used as a message
     */
    public static SmElement createElement(WsMessage message) {
        // A fresh schema on each call, so separate calls never share declarations.
        MutableSchema schema = SmFactory.newInstance().createMutableSchema();
        schema.setNamespace(message.getWsdl().getTargetNamespace());
        return createElement(message, schema);
    }
    
    /**
     * Adds both the message type and its element to the caller's schema, which lets several
     * messages share one schema as createSchemaFromWsdl does.
     */
    public static SmElement createElement(WsMessage message, MutableSchema schema) {
        
        //first create the type
        SmType type = createType(message, schema);

        //Now create the element
        return MutableSupport.createElement(schema, message.getLocalName(), type);
    }

    public static SmType createType(WsMessage message) {
        MutableSchema schema = SmFactory.newInstance().createMutableSchema();
        schema.setNamespace(message.getWsdl().getTargetNamespace());
        return createType(message, schema);
    }

    public static SmType createType(WsMessage message, MutableSchema schema) {
        
        //create global type
        MutableType type = MutableSupport.createType(schema, message.getName().getLocalName(), 2);
        
        //iterate all parts and add as elements to the type
        Iterator itParts = message.getMessageParts();
        while (itParts.hasNext()) {
            WsMessagePart messagePart = (WsMessagePart) itParts.next();
            
            SmElement partElement = messagePart.getElement();
            if (partElement != null) {
                //since wsdl groups all the global elements under part, 
                //create a type wrapper and nest the element inside the wrapper type.
                    MutableType wrapperPartType = MutableSupport.createType(schema, null, 2);
                    MutableSupport.addLocalElement(type, messagePart.getName().getLocalName(), wrapperPartType, 1, 1);
                    MutableSupport.addRequiredElement(wrapperPartType, partElement);
                    continue;                
            }
            
            // Type-based parts become a required local element of that type, named after the part.
            SmType partType = messagePart.getType();
            MutableSupport.addRequiredLocalElement(type, messagePart.getName().getLocalName(), partType);
        }
        
        return type;    
    }

    public static SmElement getElementFromSchema(SmSchema schema, WsMessage message) {
        // Looked up by the message's local name; a component that is not an SmElement throws
        // ClassCastException.
        return (SmElement)schema.getComponent(1, message.getName().getLocalName());
    }
}
