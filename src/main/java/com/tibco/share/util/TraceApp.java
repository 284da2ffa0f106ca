/*
 * Minimal MApp subclass that passes its properties and the value 2 to the parent constructor and
 * leaves both lifecycle hooks empty.
 */
package com.tibco.share.util;

import com.tibco.sdk.MApp;
import com.tibco.sdk.MAppProperties;
import com.tibco.sdk.MException;

class TraceApp extends MApp {
    public TraceApp(MAppProperties properties) {
	super(properties, 2);
    }

    protected void onInitialization()
	    throws MException
    {
    }

    protected void onTermination()
	    throws MException
    {
    }
}
