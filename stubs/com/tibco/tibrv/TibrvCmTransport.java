// Stand-in for the certified-messaging transport. Certified transports behave as the plain one they
// wrap: each message carries this transport's name, a sequence number and the default time limit,
// but nothing is kept in a ledger or sent again; confirmations and known listeners are accepted.
package com.tibco.tibrv;

public class TibrvCmTransport extends TibrvTransport {

    final TibrvRvdTransport net;
    private final String name;
    private long sequence;
    private double timeLimit;

    public TibrvCmTransport(TibrvRvdTransport transport, String cmName, boolean requestOld,
                            String ledgerName, boolean syncLedger, String relayAgent) throws TibrvException {
        net = transport;
        name = cmName;
    }

    public void setDefaultTimeLimit(double seconds) throws TibrvException {
        timeLimit = seconds;
    }

    /** Accepted; every listener gets each message as on the plain transport. */
    public void addListener(String cmName, String subject) throws TibrvException {
    }

    public void removeListener(String cmName, String subject) throws TibrvException {
    }

    public synchronized void send(TibrvMsg msg) throws TibrvException {
        msg.cmSender = name;
        msg.cmSeq = ++sequence;
        msg.cmTimeLimit = timeLimit;
        try {
            net.send(msg);
        } finally {
            msg.cmSender = null;
            msg.cmSeq = 0;
            msg.cmTimeLimit = 0;
        }
    }

    /** The plain transport it wraps goes with it, as nothing else holds it. */
    public void destroy() {
        super.destroy();
        net.destroy();
    }

    void subscribe(TibrvListener listener) throws TibrvException {
        net.subscribe(listener);
    }

    void unsubscribe(TibrvListener listener) {
        net.unsubscribe(listener);
    }
}
