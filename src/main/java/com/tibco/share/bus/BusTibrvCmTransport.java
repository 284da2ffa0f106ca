/*
 * Sets up a certified-messaging transport from a Properties set and hands out listeners bound to
 * it. init reads the settings under prefix.name and fills missing daemon settings from Bus.User.
 * It can also prefix the CM and ledger names. It then opens an RVD transport, a collision-advisory
 * listener and the certified transport on top of them, storing the last in the inherited transport
 * field. createListener, addKnownListener and removeKnownListener all cast that field to
 * TibrvCmTransport, so init must have succeeded before any of them is called.
 */
package com.tibco.share.bus;

import com.tibco.pe.core.JobPool;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvCmListener;
import com.tibco.tibrv.TibrvCmTransport;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvRvdTransport;

import java.io.File;
import java.util.Properties;

/**
 * Implements a Bus transport layer over Certified Messaging
 *
 */
public final class BusTibrvCmTransport extends BusTibrvTransport
{
protected BusTibrvCmTransport() {
}

/**
 * Callback for the registration-collision advisory listener that init creates on the default
 * queue.
 */
final class AdvisoryListener implements TibrvMsgCallback {
    // advisories are received but otherwise ignored
    @Override
    public void onMsg(TibrvListener listener, TibrvMsg msg) {
    } // onMsg
}

@Override
protected void init(Properties props, String prefix, String name) throws Exception {
    try {
        // The parent's init runs first, before prefix is reassigned, so it sees the unqualified
        // prefix.
        super.init(props, prefix, name);
        prefix = prefix + "." + name;
        String service = getProp(props, prefix, "Service");
        String network = getProp(props, prefix, "Network");
        String daemon  = getProp(props, prefix, "Daemon");
        String host    = getProp(props, prefix, "Host");
        // Port gets the default 7500 whenever the key is absent, so its value alone cannot tell
        // whether a Port was configured.
        int    port    = getIntProp(props, prefix, "Port", 7500);
        String cmName  = getProp(props, prefix, "CmName");
        String ledgerName  = getProp(props, prefix, "LedgerName");
        String relayAgent  = getProp(props, prefix, "RelayAgent");
        boolean reqOld = getBooleanProp(props, prefix, "RequireOldMsgs", false);
        boolean syncLedger = getBooleanProp(props, prefix, "SyncLedger", true);
        long defaultTimeLimit = getLongProp(props, prefix, "DefaultTimeLimit", 0);

        // except in [Bus.Hawk] and [Bus.Default], fall back to the [Bus.User] daemon settings
        if (!name.equals("Hawk") && !name.equals("Default")) {
            if (service == null) {
                service = getProp(props, "Bus.User", "Service");
            }
            if (network == null) {
                network = getProp(props, "Bus.User", "Network");
            }
            if (daemon == null) {
                daemon = getProp(props, "Bus.User", "Daemon");
            }
            if (host == null) {
                host = getProp(props, "Bus.User", "Host");
            }
            // Re-reading the raw Port string is what distinguishes an unset Port from an explicit
            // 7500, so only the unset case takes the Bus.User port.
            String portStr = getProp(props, prefix, "Port");
            if (portStr == null) {
                port = getIntProp(props, "Bus.User", "Port", 7500);
            }
        }

        // if the transport key has the %EngineName% in it then we should prefix the CM and Ledger
        if (name.indexOf("%EngineName%") >= 0) {
            // Reached whenever %EngineName% occurs anywhere in name, including at the start.
            String prefixString = JobPool.getName();
            // prefix the cmName and ledgerName with the engine name
            cmName = prefixString + "-" + cmName;
            if (ledgerName != null && ledgerName.length() > 0) {
                // are there any directory separators in the name?
                int lastSepIdx = ledgerName.lastIndexOf(File.separator);
                // With prefix E1, "ledgers/cm.ldg" becomes "ledgers/E1-cm.ldg", while a separator
                // at index 0 fails the check and the whole name is prepended, as in "E1-/cm.ldg".
                if (lastSepIdx > 0) {
                    // insert the prefix after the last separator
                    String ledgerDirName = ledgerName.substring(0, lastSepIdx+1);
                    String ledgerFileName = ledgerName.substring(lastSepIdx+1);
                    ledgerName = ledgerDirName + prefixString + "-" + ledgerFileName;
                } else {
                    // just prepend the prefix to the ledger name
                    ledgerName = prefixString + "-" + ledgerName;
                }
            }
        }
        if (debug) {
            System.out.println("BusTibrvCmTransport.init: cmName = " + cmName + ", ledgerName = " + ledgerName);
        }
        // An explicit Daemon wins; otherwise host "localhost" is treated like no host, giving
        // "tcp:7500", while host rv1 with port 7600 gives "tcp:rv1:7600".
        if (null == daemon) {
            if (null != host && "localhost".equalsIgnoreCase(host)) {
                host = null;
            }
            if (null == host) {
                daemon = "tcp:" + port;
            } else {
                daemon  = "tcp:" + host + ":" + port;
            }
        }

        // create the RVD transport
        TibrvRvdTransport rvdTransport = new TibrvRvdTransport(service, network, daemon, "LICENSE_TICKET_PLACEHOLDER");

        // listen for RVCM registration collision advisories
        TibrvListener advisoryListener = new TibrvListener(Tibrv.defaultQueue(),
                          new AdvisoryListener(),
                          rvdTransport, 
                          "_RV.ERROR.RVCM.REGISTRATION.COLLISION.>",
                          null);
        
        // create certified transport
        try {
            // If the certified transport cannot be built, the advisory listener and then the RVD
            // transport are destroyed before rethrowing, so a failed init leaves neither open; the
            // outer catch then wraps the error.
            transport = new TibrvCmTransport(rvdTransport, cmName, reqOld, ledgerName, syncLedger, relayAgent);
        } catch (Exception e) {
            advisoryListener.destroy();
            rvdTransport.destroy();
            throw e;
        }
        ((TibrvCmTransport)transport).setDefaultTimeLimit((double)defaultTimeLimit/1000.0);
    } catch (Throwable t) {
        t.printStackTrace();
        // Every failure, including Errors, is printed and rethrown as a BusException naming the
        // transport.
        throw new BusException("Initialization failed for bus transport " + name, t);
    }
}

@Override    
protected void addKnownListener(String senderName, Addr addr) throws Exception {
    ((TibrvCmTransport)transport).addListener(senderName, addr.getSubject());
}

@Override    
protected void removeKnownListener(String senderName, Addr addr) throws Exception {
    ((TibrvCmTransport)transport).removeListener(senderName, addr.getSubject());
}

/**
 * Certified listener whose messages are dispatched on the parent's dispatcher queue, with the
 * parent passed as the listener's closure.
 */
final class BusTibrvCmListener extends TibrvCmListener
                               implements BusListener
{
    BusTibrvCmTransport transport;
    
    BusTibrvCmListener (BusTibrvCmTransport parent,
            Addr addr, BusCallback callback, boolean autoConfirm)
                throws TibrvException {
        super(parent.dispatcher.queue, parent,
              (TibrvCmTransport)parent.transport, addr.getSubject(), callback);
        transport = parent;
        // Without auto-confirm the listener switches to explicit confirmation, so each certified
        // message stays unconfirmed until confirmMsg is called for it.
        if (!autoConfirm) {
            setExplicitConfirm();
        }
    }
    
    @Override
    public Addr getAddr() {
        return new Addr(transport, getSubject());
    }
    
    /**
     * @return the bus-level transport associated with this listener.
     */
    @Override
    public BusTransport getBusTransport() {
        return transport;
    }
    
    @Override
    public void destroy() {
        // Uses the library's destroy with false, which leaves certified delivery agreements in
        // place rather than cancelling them.
        super.destroy(false);
    }
    
} // BusTibrvCmListener

@Override
public BusListener createListener(BusCallback callback, Addr addr,
        boolean autoConfirm) throws Exception {
    return new BusTibrvCmListener(this, addr, callback, autoConfirm);
}

} // BusTibrvCmTransport
