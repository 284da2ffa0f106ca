// Stand-in for the messaging client's listener: subscribes on a transport to a subject (which may
// hold "*" for one element and ">" for all the rest) and posts each message to its queue.
package com.tibco.tibrv;

public class TibrvListener {

    final TibrvQueue queue;
    final TibrvMsgCallback callback;
    final TibrvTransport transport;
    final String subject;
    final Object closure;
    private volatile boolean valid = true;

    public TibrvListener(TibrvQueue queue, TibrvMsgCallback callback, TibrvTransport transport,
                         String subject, Object closure) throws TibrvException {
        this.queue = queue;
        this.callback = callback;
        this.transport = transport;
        this.subject = subject;
        this.closure = closure;
        transport.subscribe(this);
    }

    public String getSubject() {
        return subject;
    }

    public Object getClosure() {
        return closure;
    }

    public void destroy() {
        close();
    }

    void close() {
        if (valid) {
            valid = false;
            transport.unsubscribe(this);
        }
    }

    void post(final TibrvMsg msg) {
        queue.post(new Runnable() {
            public void run() {
                if (valid) {
                    callback.onMsg(TibrvListener.this, msg);
                }
            }
        });
    }
}
