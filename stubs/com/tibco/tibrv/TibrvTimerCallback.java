// Stand-in for the messaging client's timer callback, run when the timer's queue is dispatched.
package com.tibco.tibrv;

public interface TibrvTimerCallback {

    void onTimer(TibrvTimer timer);
}
