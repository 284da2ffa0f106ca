// Stand-in for the outside XML library's receiver of the schemas the schema reader produces.
package com.tibco.xml.schema.channel;

import com.tibco.xml.schema.SmSchema;

public interface SchemaModelHandler {
    void putSchema(String namespaceURI, SmSchema schema);
}
