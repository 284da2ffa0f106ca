// Stand-in for the outside XML library's schema that is built in memory.
package com.tibco.xml.schema.build;

import com.tibco.xml.schema.SmComponent;
import com.tibco.xml.schema.SmException;
import com.tibco.xml.schema.SmFlavor;
import com.tibco.xml.schema.SmSchema;
import com.tibco.xml.schema.SmSchemaError;

public interface MutableSchema extends SmSchema {
    /** The target namespace of the global components; those already made follow the change. */
    void setNamespace(String namespaceURI);

    void setFlavor(SmFlavor flavor);

    /** A new unattached component; only SmComponent.WILDCARD (any element, lax) is made this way. */
    SmComponent createComponent(int kind);

    /** Ends building: hands the errors to the handler. */
    void lock(SmSchemaError.Handler handler) throws SmException;

    /** Ends building: throws IllegalStateException on the first error. */
    void lock();
}
