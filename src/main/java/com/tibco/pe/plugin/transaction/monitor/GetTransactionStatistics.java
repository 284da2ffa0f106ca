/*
 * Publishes transaction counters as a Hawk AMI information method that takes no arguments.
 * getReturns declares seven integer columns. onInvoke fills them by reading each
 * XATransactionMonitor that BWTransactionManager reports and passing the counts to fillOneEntry,
 * which appends them under the same column names in the same order. The column-name constants are
 * what tie the declared schema to the returned values, so changing one side without the other
 * makes the output disagree with its declaration.
 */
package com.tibco.pe.plugin.transaction.monitor;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiMethod;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

import com.tibco.pe.plugin.transaction.BWTransactionManager;

public class GetTransactionStatistics extends AmiMethod 
{
    private static final String                AMI_API_NAME = "GetTransactionStatistics";
    
    /**
     * Each name is used both as a declared return in getReturns and as the name of a value added
     * in fillOneEntry, which keeps the two sides matched.
     */
    private static final String                COL_TR_TOTAL       = "Total Transactions";
    private static final String                COL_TR_COMMITTED   = "Committed Transactions";
    private static final String                COL_TR_ROLLEDBACK  = "Rolledback";
    private static final String                COL_TR_TIMEOUT_RB  = "Timeout Rollback";
    private static final String                COL_TR_RES_RB      = "Resource Rollback";
    private static final String                COL_TR_APP_RB      = "Application Rollback";
    private static final String                COL_TR_HEURISTIC   = "Heuristics";
    
    public GetTransactionStatistics() 
    {  
        super(  AMI_API_NAME, 
                "Get all the Transaction monitoring information Transaction Manager", 
                AmiConstants.METHOD_TYPE_INFO);
    }
    
    public AmiParameterList getArguments() 
    {
        // Returns null rather than an argument list, and onInvoke never reads its parameter.
        return null;
    }
    
    public AmiParameterList getReturns() 
    {
        // Each column gets a description and an int default of 0, which fixes int as the value
        // type for all seven.
        AmiParameterList returnValues = new AmiParameterList();
        returnValues.addElement(new AmiParameter(COL_TR_TOTAL, "Number of total Transactions", 0));
        returnValues.addElement(new AmiParameter(COL_TR_COMMITTED, "Number of committed Transactions", 0));
        returnValues.addElement(new AmiParameter(COL_TR_ROLLEDBACK, "Number of total rolledback Transactions", 0));
        returnValues.addElement(new AmiParameter(COL_TR_TIMEOUT_RB, "Number of timeout rolback Transactions. This also includes rollback due to other illegal states", 0));
        returnValues.addElement(new AmiParameter(COL_TR_RES_RB, "Number of resource rollback Transactions", 0));
        returnValues.addElement(new AmiParameter(COL_TR_APP_RB, "Number of application rollback Transactions", 0));
        returnValues.addElement(new AmiParameter(COL_TR_HEURISTIC, "Transaction Heuristics", 0));
        
        return returnValues;
    }
    
    public AmiParameterList onInvoke(AmiParameterList amiParameterList) throws Exception
    {
        // Iterates over an array of the registered monitors and casts each element to
        // XATransactionMonitor below. With no monitors the loop is skipped and an empty list is
        // returned.
        Object[] trMonitors = BWTransactionManager.sGetXATransactionMonitors().toArray();
        
        XATransactionMonitor mon = null;
        AmiParameterList returnValues = new AmiParameterList();
        
        for (int i=0 ; i<trMonitors.length ; i++)
        {
            mon = (XATransactionMonitor)trMonitors[i];
            
            // All values go into one list, and each monitor adds seven entries, so two monitors
            // yield fourteen in two runs of the same column order.
            fillOneEntry(   returnValues,
                            mon.getTotalTransactions(), 
                            mon.getCommittedTransactions(), 
                            mon.getRBTransactions(), 
                            mon.getTimoutRBTransactions(), 
                            mon.getResourceRBTransactions(), 
                            mon.getAppRBTransactions(), 
                            mon.getHeuristicsTransactions(),
                            mon.getAbortedTransactions(),
                            mon.getNestedTransactions());
        }
        
        return returnValues;
    }
    
    /**
     * Appends one value per declared column, in the order getReturns lists them, so each value
     * lines up with its declared name and description.
     */
    private void fillOneEntry(  AmiParameterList returnValues, int totalTxs, 
                                int totalCommittedTxs, int totalRollbackTxs, 
                                int timeoutRollbackTxs, int resourceRollbackTxs, 
                                int appRollbackTxs, int hueristicsTxs, 
                                int abortedTxs, int nestedTxs)
    {
        returnValues.addElement(new AmiParameter(COL_TR_TOTAL, totalTxs));

        returnValues.addElement(new AmiParameter(COL_TR_COMMITTED, totalCommittedTxs));
        
        returnValues.addElement(new AmiParameter(COL_TR_ROLLEDBACK, totalRollbackTxs));
        
        returnValues.addElement(new AmiParameter(COL_TR_TIMEOUT_RB, timeoutRollbackTxs));
        
        returnValues.addElement(new AmiParameter(COL_TR_RES_RB, resourceRollbackTxs));
        
        returnValues.addElement(new AmiParameter(COL_TR_APP_RB, appRollbackTxs));
        returnValues.addElement(new AmiParameter(COL_TR_HEURISTIC, hueristicsTxs));
    }
}
