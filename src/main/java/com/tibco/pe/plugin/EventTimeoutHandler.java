package com.tibco.pe.plugin;

import com.tibco.xml.datamodel.XiNode;

/**
 * In order to dispatch timeout information back to arbitrary
 * entities we use a callback object.
 */
public interface EventTimeoutHandler {
  /**
   * event timeout occurred. Event is identified
   * by the process name and instance id.
   */
  void onEventTimeout( XiNode context,
		       EventContext pContext,
		       String processName,
		       String pInstanceId);
}
