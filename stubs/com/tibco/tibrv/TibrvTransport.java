// Stand-in for the messaging client's transport: holds this program's listeners, hands each
// arriving message to those whose subject matches, makes inbox subjects and carries request/reply.
package com.tibco.tibrv;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public abstract class TibrvTransport {

    // unique to this program, so inboxes of different programs never meet
    private static final String INBOX = "_INBOX." + Long.toHexString(new SecureRandom().nextLong() >>> 1) + ".";
    private static final AtomicLong inboxes = new AtomicLong();

    final List<TibrvListener> listeners = new CopyOnWriteArrayList<TibrvListener>();
    volatile boolean valid = true;

    public abstract void send(TibrvMsg msg) throws TibrvException;

    public String createInbox() throws TibrvException {
        return INBOX + inboxes.incrementAndGet();
    }

    /** Sends msg with a new inbox as reply subject; returns the first reply, or null after timeout seconds. */
    public TibrvMsg sendRequest(TibrvMsg msg, double timeout) throws TibrvException {
        final TibrvMsg[] reply = new TibrvMsg[1];
        TibrvQueue queue = new TibrvQueue();
        TibrvListener inbox = new TibrvListener(queue, new TibrvMsgCallback() {
            public void onMsg(TibrvListener listener, TibrvMsg m) {
                reply[0] = m;
            }
        }, this, createInbox(), null);
        try {
            msg.setReplySubject(inbox.getSubject());
            send(msg);
            queue.timedDispatch(timeout);
            return reply[0];
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new TibrvException("interrupted while waiting for a reply");
        } finally {
            inbox.destroy();
            queue.destroy();
        }
    }

    public void destroy() {
        valid = false;
        listeners.clear();
    }

    void subscribe(TibrvListener listener) throws TibrvException {
        if (!valid) {
            throw new TibrvException("transport destroyed");
        }
        listeners.add(listener);
    }

    void unsubscribe(TibrvListener listener) {
        listeners.remove(listener);
    }

    /** Whether this transport's listeners take messages now. */
    boolean accepting() {
        return true;
    }

    /** Hands a message that came on subject to each matching listener, each with its own copy. */
    void deliver(String subject, byte[] data) {
        for (TibrvListener l : listeners) {
            if (l.transport.accepting() && matches(l.subject, subject)) {
                try {
                    l.post(new TibrvMsg(data));
                } catch (TibrvException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** "*" matches one element of the subject, a final ">" one or more remaining elements. */
    static boolean matches(String pattern, String subject) {
        String[] p = pattern.split("\\.", -1);
        String[] s = subject.split("\\.", -1);
        for (int i = 0; i < p.length; i++) {
            if (">".equals(p[i]) && i == p.length - 1) {
                return i < s.length;
            }
            if (i >= s.length || !("*".equals(p[i]) || p[i].equals(s[i]))) {
                return false;
            }
        }
        return p.length == s.length;
    }

    static String subjectOf(TibrvMsg msg) throws TibrvException {
        if (null == msg.getSendSubject()) {
            throw new TibrvException("the message has no send subject");
        }
        return msg.getSendSubject();
    }
}
