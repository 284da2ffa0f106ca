package com.tibco.share.ft;

/**
 * The fault-tolerance core that the Ft.Class property names by default: group membership over the
 * Tibrv bus transport named by Ft.Transport.
 */
public class FtTibrvCore {
}
