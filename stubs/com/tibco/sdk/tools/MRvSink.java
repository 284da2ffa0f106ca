// Stand-in for the outside adapter kit's publishing sink: each trace line is sent on the message
// bus subject as a message whose "message" field holds the line.
package com.tibco.sdk.tools;

import com.tibco.sdk.MComponentRegistry;
import com.tibco.sdk.events.MRvSession;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

public class MRvSink extends MSink {

    private final MRvSession session;
    private final String subject;

    public MRvSink(MComponentRegistry registry, String name, MRvSession session, String subject) {
        super(registry, name);
        this.session = session;
        this.subject = subject;
    }

    @Override
    void write(String line) {
        try {
            TibrvMsg msg = new TibrvMsg();
            msg.setSendSubject(subject);
            msg.add("message", line);
            session.getTransport().send(msg);
        } catch (TibrvException e) {
            System.err.println("Cannot publish trace on " + subject + ": " + e.getMessage());
        }
    }
}
