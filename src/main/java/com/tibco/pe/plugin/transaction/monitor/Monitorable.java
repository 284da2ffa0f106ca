/*
 * Lets an implementing object hand out its XATransactionMonitor.
 */
package com.tibco.pe.plugin.transaction.monitor;

public interface Monitorable 
{
    public XATransactionMonitor getXATransactionMonitor();
}
