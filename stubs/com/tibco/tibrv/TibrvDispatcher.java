// Stand-in for the messaging client's dispatcher: a thread that dispatches a queue until it is destroyed.
package com.tibco.tibrv;

public class TibrvDispatcher extends Thread {

    private final TibrvQueue queue;

    public TibrvDispatcher(TibrvQueue queue) {
        super("TibrvDispatcher");
        this.queue = queue;
        setDaemon(true);
        start();
    }

    public void run() {
        try {
            while (queue.isValid()) {
                queue.dispatch();
            }
        } catch (TibrvException e) {
            // the queue was destroyed
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
