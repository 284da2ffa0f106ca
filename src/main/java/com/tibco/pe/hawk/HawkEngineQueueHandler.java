/*
 * Runs a thread, started by its constructor, that repeatedly dispatches the given TibrvQueue until
 * stopDispatch clears the volatile flag or a dispatch call throws.
 */
package com.tibco.pe.hawk;

import com.tibco.tibrv.TibrvQueue;

class HawkEngineQueueHandler extends Thread {
    TibrvQueue queue;
    volatile boolean run = true;

    public HawkEngineQueueHandler(TibrvQueue q) {
        queue = q;
        setName("HawkEngineQueueHandler");
        start();
    }

    public void run() {
        while (run) {
            try {
                queue.dispatch();
            } catch (Exception e) {
                return; // stop dispatching on any failure
            }
        }
    }

    void stopDispatch() {
        run = false;
    }
}
