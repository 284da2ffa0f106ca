package com.tibco.share.bus;

import com.tibco.tibrv.TibrvRvaTransport;

import java.util.Properties;

/**
 * A Tibrv transport, using an RVA connection.
 *
 * <h3>Configurable Properties</h3>
 *
 * The following properties are configurable as property names with the
 * appropriate Bus profile prefix:
 *
 * <dl>
 *
 * <dt> Implementation </dt>
 *
 * <dd> Specify the desired Tibrv implementation; if absent, Tibrv is
 *      opened with its own default.  Possible values are SELECT, NATIVE
 *      and JAVA.  It only takes effect while Tibrv is not yet open.
 * </dd>
 *
 * <dt> Host </dt>
 *
 * <dd> A string value with the host name at which the RVA server is running.
 * See the {@link TibrvRvaTransport TibrvRvaTransport Constructor}.
 * </dd>
 *
 * <dt> Port </dt>
 *
 * <dd> An integer value with the port on which the RVA server is listening
 * (default 7500).
 * See the {@link TibrvRvaTransport TibrvRvaTransport Constructor}.
 * </dd>
 *
 * <dt> EnableHTTP </dt>
 *
 * <dd> A boolean value which enables HTTP protocol (default false).
 * See the {@link TibrvRvaTransport TibrvRvaTransport Constructor}.
 * </dd>
 *</dl>
 *
 * For transports other than "Hawk" and "Default", a missing Host or Port
 * falls back to the "Bus.User" profile.
 */
public final class BusTibrvaTransport extends BusTibrvTransport {

  /** @exclude */
  protected BusTibrvaTransport() {}

  protected BusTibrvaTransport(String id, TibrvRvaTransport tt) {
    super(id, tt);
  }

  protected void init(Properties props, String prefixName, String id) throws Exception {
    // Any failure, including an Error, is rethrown as a BusException naming the transport id.
    try {
      super.init(props, prefixName, id);
      prefixName += "." + id;

      String host = getProp(props, prefixName, "Host");
      int port = getIntProp(props, prefixName, "Port", 7500);
      boolean http = getBooleanProp(props, prefixName, "EnableHTTP", false);

      // Transports other than "Hawk" and "Default" take a missing Host or Port from the "Bus.User"
      // profile.
      if (!id.equals("Hawk") && !id.equals("Default")) {
        if (host == null)
          host = getProp(props, "Bus.User", "Host");
        // The raw property is checked because getIntProp already returns 7500 when it is absent,
        // which cannot be told apart from an explicit 7500.
        if (getProp(props, prefixName, "Port") == null)
          port = getIntProp(props, "Bus.User", "Port", 7500);
      }

      transport = new TibrvRvaTransport(host, port, http);
    }
    catch (Throwable t) {
      throw new BusException("Initialization failed for bus transport " + id, t);
    }
  }

}
