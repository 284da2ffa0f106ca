package com.tibco.pe.plugin;

import com.tibco.xml.schema.SmElement;
import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmFactory;
import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSupport;
import com.tibco.xml.schema.build.MutableType;
import com.tibco.xml.schema.flavor.XSDL;
import com.tibco.xml.xdata.DefaultSchemaErrorHandler;

/**
 * Shared configuration for XMLDocument.
 *
 */
public final class XMLDocumentSharedConfig extends SharedConfiguration {

	/** The Element representing the shared config. */
	public static final SmElement SHARED_CONFIG_ELEMENT;

	/**
	 * The name of the constant elements used in the XMLDocument shared
	 * config.
	 */
	public static final String SCHEMA_TEXT_ELEMENT = "SharedSchemaText";
	public static final String NAMESPACE_ELEMENT = "namespace";
	public static final String PUBLIC_ID_ELEMENT = "publicID";
	public static final String SYSTEM_ID_ELEMENT = "systemID";

	/**
	 * Construct the config class we will use for XMLDocument shared
	 * configuration.
	 */
	static {
		MutableSchema schema;
		try {
			schema = SmFactory.newInstance().createMutableSchema();
		} catch (Exception ex) {
			// Any failure here aborts class initialization, so every later use of this class fails
			// with ExceptionInInitializerError.
			throw new RuntimeException();
		}
		schema.setNamespace("http://www.tibco.com/schema/pe/XMLDocumentSharedConfig");

		MutableType config = MutableSupport.createType(schema, "Config");
		MutableSupport.addRequiredLocalElement(config, "SharedText", XSDL.STRING);

		MutableType shared = MutableSupport.createType(schema, "Shared");
		MutableSupport.addRequiredLocalElement(shared, SCHEMA_TEXT_ELEMENT, XSDL.STRING);
		// The element built here is the one getConfigClass() returns for every instance.
		SHARED_CONFIG_ELEMENT = MutableSupport.createElement(schema, "Shared", shared);

		// Lock the new schema
		try {
			// The lock is placed after every type and element is added. A lock failure also aborts
			// class initialization.
			schema.lock(new DefaultSchemaErrorHandler());
		} catch (SmException ex) {
			throw new RuntimeException();
		}
	}

	public SmElement getConfigClass() {
		return SHARED_CONFIG_ELEMENT;
	}
}
