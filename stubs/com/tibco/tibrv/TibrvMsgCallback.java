// Stand-in for the messaging client's listener callback, run when the listener's queue is dispatched.
package com.tibco.tibrv;

public interface TibrvMsgCallback {

    void onMsg(TibrvListener listener, TibrvMsg msg);
}
