/*
 * Defines the contract a transaction monitor must fulfil: recording new transactions, status,
 * resource and Xid changes, and counter increments, and returning totals and in-flight
 * TransactionStats for reporting. The static methods register the two Hawk methods,
 * ListInflightTransaction and GetTransactionStatistics. Those methods later read these monitors
 * through BWTransactionManager.
 */
package com.tibco.pe.plugin.transaction.monitor;

import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.EngineContext;

import java.util.Hashtable;

import javax.transaction.xa.Xid;

public abstract class XATransactionMonitor 
{
    /**
     * Codes for the int action argument of updateMonitor, distinguishing resource enlisting from
     * delisting.
     */
    public final static int ACTION_RESOURCE_ENLIST = 1;
    public final static int ACTION_RESOURCE_DELIST = 2;
    
    
    // API's of this class ...
    
    public abstract void term();
    
    public abstract void addTransaction(String transactionID);

    public abstract void updateStatus(String transactionID, int status); 

    public abstract void updateMonitor(String transactionID, int action, String name);

    public abstract void incrementHeuristicCount();
    public abstract void incrementAppRBCount();
    public abstract void incrementResRBCount();
    public abstract void incrementCommitCount();
    public abstract void incrementRollbackCount();

    public abstract boolean updateTransactionXid(Xid xid, String trID);
    
    /**
     * Read by ListInflightTransaction, which looks up each TransactionStats value by its key.
     */
    public abstract Hashtable<String, TransactionStats> fetchInflightTransactionInfo();

    /**
     * Read by GetTransactionStatistics on every invocation to fill its counter columns.
     */
    public abstract int getTotalTransactions();
    public abstract int getCommittedTransactions();
    public abstract int getRBTransactions();
    public abstract int getTimoutRBTransactions();
    public abstract int getResourceRBTransactions();
    public abstract int getAppRBTransactions();
    public abstract int getHeuristicsTransactions();
    public abstract int getAbortedTransactions();
    public abstract int getNestedTransactions();
    
    /**
     * Overload that registers with the engine context taken from the given activity context.
     */
    static public void registerTransactionMonitoringMethods(ActivityContext context) throws Exception
    {
        registerTransactionMonitoringMethods(context.getEngineContext());
    }

    /**
     * Registers monitoring AMI methods with the Hawk agent.
     * 
     * @param ec engine context the methods are registered with
     */
    static public void registerTransactionMonitoringMethods(EngineContext ec) throws Exception
    {
        // Each call builds and registers new instances of both methods.
        ec.registerHawkMethod(new ListInflightTransaction());
        
        ec.registerHawkMethod(new GetTransactionStatistics());
    }
}
