package com.tibco.share.bus;

import com.tibco.tibrv.TibrvRvdTransport;

import java.util.Properties;

/**
 * A Tibrv transport over a daemon connection: the default bus transport.
 *
 * <h3>Configurable Properties</h3>
 *
 * The following properties are configurable as property names with the
 * appropriate Bus profile prefix:
 *
 * <dl>
 * <dt> Implementation </dt>
 * <dd> As for {@link BusTibrvTransport}. </dd>
 *
 * <dt> Service, Network, Daemon </dt>
 * <dd> The daemon connection parameters. </dd>
 *
 * <dt> Host, Port </dt>
 * <dd> Used when no Daemon is given: the daemon becomes tcp:Port (default 7500), or
 *      tcp:Host:Port for a Host other than localhost. </dd>
 * </dl>
 *
 * For transports other than "Hawk" and "Default", missing values come from the "Bus.User" profile.
 */
public final class BusTibrvdTransport extends BusTibrvTransport
{
protected BusTibrvdTransport() {
}

protected void init(Properties props, String prefix, String name) throws Exception {
    try {
        super.init(props, prefix, name);
        prefix = prefix + "." + name;
        String service = getProp(props, prefix, "Service");
        String network = getProp(props, prefix, "Network");
        String daemon  = getProp(props, prefix, "Daemon");
        String host    = getProp(props, prefix, "Host");
        int    port    = getIntProp(props, prefix, "Port", 7500);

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
            if (getProp(props, prefix, "Port") == null) {
                port = getIntProp(props, "Bus.User", "Port", 7500);
            }
        }
        if (null == daemon) {
            if (null != host && "localhost".equalsIgnoreCase(host)) {
                host = null;
            }
            if (null == host) {
                daemon = "tcp:" + port;
            } else {
                daemon = "tcp:" + host + ":" + port;
            }
        }
        if (debug) {
            System.out.println("BusTibrvdTransport.init: service=" + service + ", network=" + network + ", daemon=" + daemon);
        }
        transport = new TibrvRvdTransport(service, network, daemon);
    } catch (Throwable t) {
        throw new BusException("Initialization failed for bus transport " + name, t);
    }
}

}
