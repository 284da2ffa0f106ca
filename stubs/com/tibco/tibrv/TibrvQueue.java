// Stand-in for the messaging client's event queue: listeners and timers post their events here and
// the callbacks run in the thread that dispatches the queue (dispatch, timedDispatch, poll).
package com.tibco.tibrv;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TibrvQueue {

    // put in when the queue is destroyed, to wake every thread waiting in dispatch
    private static final Runnable END = new Runnable() {
        public void run() {
        }
    };

    private final LinkedBlockingQueue<Runnable> events = new LinkedBlockingQueue<Runnable>();
    private volatile boolean valid = true;

    public TibrvQueue() {
    }

    void post(Runnable event) {
        if (valid) {
            events.add(event);
        }
    }

    /** Waits for the next event and runs it. */
    public void dispatch() throws TibrvException, InterruptedException {
        run(events.take());
    }

    /** Runs the next event, waiting at most timeout seconds (for ever when negative); false when none came. */
    public boolean timedDispatch(double timeout) throws TibrvException, InterruptedException {
        if (timeout < 0) {
            dispatch();
            return true;
        }
        return run(events.poll((long) (timeout * 1000), TimeUnit.MILLISECONDS));
    }

    /** Runs the next event if there is one, without waiting. */
    public boolean poll() throws TibrvException {
        return run(events.poll());
    }

    public void destroy() {
        valid = false;
        events.clear();
        events.add(END);
    }

    public boolean isValid() {
        return valid;
    }

    private boolean run(Runnable event) throws TibrvException {
        if (!valid) {
            events.add(END);
            throw new TibrvException("queue destroyed");
        }
        if (null == event) {
            return false;
        }
        try {
            event.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return true;
    }
}
