// Stand-in for the certified-messaging listener. Certified transports behave as the plain one here:
// explicit confirmation may be asked for and confirmations are accepted, but nothing is sent again.
package com.tibco.tibrv;

public class TibrvCmListener extends TibrvListener {

    public TibrvCmListener(TibrvQueue queue, TibrvMsgCallback callback, TibrvCmTransport transport,
                           String subject, Object closure) throws TibrvException {
        super(queue, callback, transport, subject, closure);
    }

    public void setExplicitConfirm() throws TibrvException {
    }

    public void confirmMsg(TibrvMsg msg) throws TibrvException {
    }

    /** No delivery agreements are kept, so there are none to cancel. */
    public void destroy(boolean cancelAgreements) {
        close();
    }
}
