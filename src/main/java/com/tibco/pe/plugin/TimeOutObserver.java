package com.tibco.pe.plugin;

/**
* A push agent is started with a timeout.  When the timeout expires, the observer's itsTime() method will be invoked.
* The observer can ask that a specific wait-thread will become available by making a spawn or push request.
*/
public interface TimeOutObserver {
    /**
    * The timeout has expired.
    */
    public void itsTime();
}
