// Stand-in for the outside XML library's schema: the namespace part one schema document defines.
package com.tibco.xml.schema;

import com.tibco.xml.tns.parse.TnsFragment;

public interface SmSchema extends SmNamespace, TnsFragment {
    /** Where the schema was read from; null for one built in memory. */
    String getLocation();

    SmFlavor getFlavor();

    /** Hands each error found while the schema was read or built to the handler. */
    void checkErrors(SmSchemaError.Handler handler) throws SmException;
}
