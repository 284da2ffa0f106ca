package com.tibco.pe.core;

import com.tibco.pe.plugin.ProcessResource;

/**
 * Holds the SignalIn key as a held resource of the process.
 */
class SignalInKeyResource implements ProcessResource {
    
    /**
     * Holds the same object that was used as the jobQ key, including the nullKey sentinel.
     */
    private Object key;

    /**
     * The key is plain data with nothing to free. Removal from jobQ is done by
     * SignalInActivity.cancelled.
     */
    public void release() throws Exception {
        // Nothing to do for release
    }
    
    public SignalInKeyResource(Object key) {
        this.key = key;
    }
    
    public Object getKey() {
        return key;
    }

}
