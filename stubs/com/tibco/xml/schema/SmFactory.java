// Stand-in for the outside XML library's factory of schemas built in memory.
package com.tibco.xml.schema;

import com.tibco.xml.schema.build.MutableSchema;
import com.tibco.xml.schema.build.MutableSchemaImpl;

public class SmFactory {
    public static SmFactory newInstance() {
        return new SmFactory();
    }

    /** An empty schema in no namespace, to be filled through MutableSupport. */
    public MutableSchema createMutableSchema() {
        return new MutableSchemaImpl();
    }
}
