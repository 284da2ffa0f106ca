// Stand-in for the outside XML library's source of already known schemas, asked by the schema reader for imports.
package com.tibco.xml.schema.channel;

import com.tibco.xml.schema.SmSchema;

public interface SchemaModelProvider {
    /** The schema of this namespace, or null to read it from the import's location. */
    SmSchema getSchema(String namespaceURI);
}
