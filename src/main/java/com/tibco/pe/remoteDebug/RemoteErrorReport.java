/*
 * Carries an error's message, code, class names, process stack, stack trace and data as public
 * serializable strings.
 */
package com.tibco.pe.remoteDebug;

import java.io.Serializable;

public class RemoteErrorReport implements Serializable {
    public String msg;
    public String msgCode;
    public String fullClass;
    public String shortClass;
    public String processStack;
    public String stackTrace;
    public String data;	
}
