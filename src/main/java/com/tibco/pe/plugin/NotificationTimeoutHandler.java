package com.tibco.pe.plugin;

import com.tibco.xml.datamodel.XiNode;

/**
 * In order to dispatch timeout information back to arbitrary
 * entities we use a callback object.
 */
public interface NotificationTimeoutHandler {
  /**
   * Notification timeout occurred.
   */
  void onNotificationTimeout( XiNode context );
}
