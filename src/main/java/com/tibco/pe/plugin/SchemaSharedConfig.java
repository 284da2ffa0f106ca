/*
 * Builds a schema once, at class load, in a fixed namespace with three top-level elements:
 * "Config" holds one required SharedText string, "Shared" holds a required SharedSchemaText string
 * plus optional, repeatable namespace, publicID and systemID strings, and "Text" is a plain
 * string. Of these, getConfigClass exposes only "Shared", which gives the configuration shape for
 * this shared resource.
 */
package com.tibco.pe.plugin;

import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;

/**
* Schema definition for the shared schema resource configuration
*/

public final class SchemaSharedConfig extends SharedConfiguration {
	private static final SmSchema SCHEMA;
    private static final SmElement configType;
	private static final SmElement outputType;
    public final static SmElement SHARED_CONFIG_ELEMENT;
	public static final String     SCHEMA_TEXT_ELEMENT = "SharedSchemaText";
	public static final String     NAMESPACE_ELEMENT   = "namespace";
	public static final String     PUBLIC_ID_ELEMENT   = "publicID";
	public static final String     SYSTEM_ID_ELEMENT   = "systemID";

    static {
        MutableSchema schema;
        try {
            schema = SmFactory.newInstance ().createMutableSchema ();
        } catch (Exception ex) {
            // A failure to create the schema aborts class initialization, so the class cannot be
            // used afterwards.
            throw new RuntimeException();
        }
        
        schema.setNamespace ("www.tibco.com/schema/pe/SchemaSharedConfig");

        MutableType configDef = MutableSupport.createType(schema, "Config");
        MutableSupport.addRequiredLocalElement(configDef, "SharedText", XSDL.STRING);
        configType = MutableSupport.createElement(schema, "Config", configDef);

        MutableType sharedDef = MutableSupport.createType(schema, "Shared");
        MutableSupport.addRequiredLocalElement(sharedDef, SCHEMA_TEXT_ELEMENT, XSDL.STRING);
        // A minimum of 0 and a maximum of Integer.MAX_VALUE make each of these three elements
        // optional and repeatable with no practical limit.
        MutableSupport.addLocalElement(sharedDef, NAMESPACE_ELEMENT, XSDL.STRING, 0, Integer.MAX_VALUE);
        MutableSupport.addLocalElement(sharedDef, PUBLIC_ID_ELEMENT, XSDL.STRING, 0, Integer.MAX_VALUE);
        MutableSupport.addLocalElement(sharedDef, SYSTEM_ID_ELEMENT, XSDL.STRING, 0, Integer.MAX_VALUE);
        SHARED_CONFIG_ELEMENT = MutableSupport.createElement(schema, "Shared", sharedDef);

        outputType = MutableSupport.createElement(schema, "Text", XSDL.STRING);

        // Locking freezes the schema, so every element has to be created before this call.
        schema.lock ();

        SCHEMA = schema;
    }

	@Override
	public SmElement getConfigClass() {
		return SHARED_CONFIG_ELEMENT;
	}
}
