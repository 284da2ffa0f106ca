package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityException;
import com.tibco.xml.datamodel.XiNode;

/**
 * This is a special exception which is used to pass the XML error data of a called process back
 * to the caller on failure. Otherwise it behaves as any other ActivityException.
 */
public class CalledProcessException
    extends ActivityException {

    /**
     * The _data content of the called process's fault, at document root. It is null when the fault
     * had none.
     */
    private XiNode errorData;

    protected CalledProcessException(String message, XiNode errorReport, XiNode errorData) {
        super(message, errorReport);
        this.errorData = errorData;
    }

    protected XiNode getErrorData() {
        return errorData;
    }
}
