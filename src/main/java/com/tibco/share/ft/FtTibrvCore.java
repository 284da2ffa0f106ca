/*
 * Turns the configuration properties into the Tibrv transport that group members share, then makes
 * FtMember instances on it and keeps them until destroy makes each one leave. init has to run
 * before member, because member hands the transport field to every new FtMember. member and
 * destroy both lock the core, so the list of members is never changed by both at once.
 */
package com.tibco.share.ft;

import com.tibco.share.bus.Bus;
import com.tibco.share.bus.BusTibrvTransport;
import com.tibco.share.bus.BusTransport;
import com.tibco.tibrv.TibrvTransport;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The fault-tolerance core that the Ft.Class property names by default: group membership over the
 * Tibrv bus transport named by Ft.Transport.
 */
public class FtTibrvCore {

    /**
     * Set by init. A member made before init fails, because the FtMember constructor calls
     * createInbox on this field.
     */
    protected TibrvTransport transport;

    /**
     * Every FtMember that member made, kept so destroy can reach each one.
     */
    private final List members = new ArrayList();

    public void init(Properties props) throws Exception {
        String key = props.getProperty("Ft.Transport");
        BusTransport bt = Bus.getTransport(key);
        // The instanceof test also rejects a null result from Bus.getTransport.
        if (!(bt instanceof BusTibrvTransport)) {
            throw new Exception("Ft.Transport " + key + " names no Tibrv bus transport");
        }
        transport = ((BusTibrvTransport) bt).getTibrvTransport();
    }

    public synchronized FtMember member(FtMemberCallback callback, String group, int weight, int activeGoal,
                                        int heartbeatInterval, int preparationInterval, int activationInterval,
                                        Object closure) throws Exception {
        // The constructor starts the member's timer and dispatcher, so heartbeats may begin before
        // the member is added to the list.
        FtMember m = new FtMember(transport, callback, group, weight, activeGoal, heartbeatInterval,
                preparationInterval, activationInterval);
        members.add(m);
        return m;
    }

    /**
     * Clearing the list after the loop makes a second destroy do nothing. Members leave without
     * telling the group, so peers forget them only after the activation interval.
     */
    public synchronized void destroy() {
        for (int i = 0; i < members.size(); i++) {
            ((FtMember) members.get(i)).leave();
        }
        members.clear();
    }
}
