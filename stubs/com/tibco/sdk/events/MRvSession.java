// Stand-in for the outside adapter kit's message bus session: a daemon transport opened on the
// messaging client for the given service, network and daemon.
package com.tibco.sdk.events;

import com.tibco.sdk.MApp;
import com.tibco.sdk.MException;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvTransport;

public class MRvSession {

    private final TibrvTransport transport;

    public MRvSession(MApp app, String name, String service, String network, String daemon) throws MException {
        try {
            Tibrv.open();
            transport = new TibrvRvdTransport(service, network, daemon);
        } catch (TibrvException e) {
            throw new MException("Cannot open session " + name + ": " + e.getMessage());
        }
    }

    public TibrvTransport getTransport() {
        return transport;
    }
}
