package com.tibco.share.bus;

import com.tibco.tibrv.Tibrv;

import java.util.Properties;

/**
 * The Tibrv transport creation utility, using the Process global transport
 * connection.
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
 * </dl>
 *
 */
public final class BusTibrvProcTransport extends BusTibrvTransport {

  protected BusTibrvProcTransport() {}

  /**
   * super.init opens Tibrv first, which the process transport requires. That transport is shared
   * by everything in the process.
   */
  protected void init(Properties props, String prefixName, String id) throws Exception {
    super.init(props, prefixName, id);
    transport = Tibrv.processTransport();
  }

  /** Destroy this transport's dispatcher queue. The Tibrv process
      transport itself is left intact. */
  public void destroy() {
    if (dispatcher != null) {
      // Only the queue is destroyed; destroying the process transport would affect every other
      // user of it in the process.
      dispatcher.queue.destroy();
      dispatcher = null;
    }
  }

}
