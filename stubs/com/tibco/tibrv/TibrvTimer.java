// Stand-in for the messaging client's timer: every interval seconds it posts an event to its queue;
// the callback runs when the queue is dispatched. It stops when the queue is destroyed.
package com.tibco.tibrv;

import java.util.Timer;
import java.util.TimerTask;

public class TibrvTimer {

    private static final Timer TIMER = new Timer("TibrvTimer", true);

    public TibrvTimer(final TibrvQueue queue, final TibrvTimerCallback callback, double interval, Object closure)
            throws TibrvException {
        long ms = Math.max(1, (long) (interval * 1000));
        TIMER.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                if (!queue.isValid()) {
                    cancel();
                    return;
                }
                queue.post(new Runnable() {
                    public void run() {
                        callback.onTimer(TibrvTimer.this);
                    }
                });
            }
        }, ms, ms);
    }
}
