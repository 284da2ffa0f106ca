/*
 * Publishes in-flight transactions as a Hawk AMI information method with no arguments. getReturns
 * declares six columns, and getIndexName makes the global transaction ID the index. onInvoke walks
 * each XATransactionMonitor from BWTransactionManager, reads its table of TransactionStats, and
 * turns every entry into one run of six values through fillOneEntry. Elapsed time is computed at
 * invocation rather than stored, so each call reports how long the transaction has been open up to
 * that moment.
 */
package com.tibco.pe.plugin.transaction.monitor;

import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiMethod;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;

import com.tibco.pe.plugin.transaction.BWTransactionManager;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;

public class ListInflightTransaction extends AmiMethod
{
    private static final String                AMI_API_NAME = "ListInflightTransactions";
    
    private static final String                COL_FORMAT_ID     ="Format ID";
    private static final String                COL_GTR_ID         ="Global Transaction ID";
    private static final String                COL_BRANCH_QUALIFIER      ="Branch Qualifier";
    private static final String                COL_STATUS         ="Status";
    private static final String                COL_TR_DURATION    ="Transaction Duration (milliseconds)";
    private static final String                COL_ENLISTED_RES       ="Enlisted Resource";
    
    public ListInflightTransaction() 
    {  
        super(  AMI_API_NAME, 
                "Get all the Transactions in-flight", 
                AmiConstants.METHOD_TYPE_INFO);
    }
    
    public AmiParameterList getArguments() 
    {
        return null;
    }

    public AmiParameterList getReturns() 
    {
        AmiParameterList returnValues = new AmiParameterList();

        // The defaults match an unfilled TransactionStats: format ID -1, empty strings, and a zero
        // duration typed as long.
        returnValues.addElement(new AmiParameter(COL_FORMAT_ID, "Format ID", -1));
        
        returnValues.addElement(new AmiParameter(COL_GTR_ID, "Unique Transaction ID", ""));
        
        returnValues.addElement(new AmiParameter(COL_BRANCH_QUALIFIER, "Branch Qualifier", ""));

        returnValues.addElement(new AmiParameter(COL_STATUS, "Transaction Status", ""));
        
        returnValues.addElement(new AmiParameter(COL_TR_DURATION, "Time duration since transaction started in milliseconds", 0L));

        returnValues.addElement(new AmiParameter(COL_ENLISTED_RES, "XA Resources enlised in the transaction", "") );
        
        return returnValues;
    }
    
    public String[] getIndexName() {
        // This index column is filled from getGTrID, which falls back to the internal transaction
        // ID only when the Xid global ID is null.
        return new String[] {COL_GTR_ID};
    }
    
    public AmiParameterList onInvoke(AmiParameterList amiParameterList) throws Exception
    {
        Object[] trMonitors = BWTransactionManager.sGetXATransactionMonitors().toArray();
        
        XATransactionMonitor mon = null;
        AmiParameterList returnValues = new AmiParameterList();
        Hashtable<String, TransactionStats> flgtData = null;
        String monTrId = null;
        TransactionStats stats = null;
        
        for (int i=0 ; i<trMonitors.length ; i++)
        {
            mon = (XATransactionMonitor)trMonitors[i];
            
            // The Hashtable keys serve only for lookup, because the ID written out comes from the
            // stats object itself. Entries are produced in the table's own unspecified order.
            flgtData = mon.fetchInflightTransactionInfo();
            
            for (Iterator<String> keyIt = flgtData.keySet().iterator() ; keyIt.hasNext() ; )
            {
                monTrId = keyIt.next();
                
                stats = flgtData.get(monTrId);
                
                // Duration is the current time minus m_startTime, read again for each entry, so a
                // transaction started at 1000 ms and listed at 1250 ms shows 250. Status is the
                // name from getStatusString, which is empty for an unmapped code. Resources are
                // the multi-line XAResource[i] text from getEnlistedResourceInfo.
                fillOneEntry(   returnValues, 
                                stats.m_xid_formatID, 
                                stats.getGTrID(), 
                                stats.m_xid_branchQualifier, 
                                stats.getStatusString(), 
                                Calendar.getInstance().getTimeInMillis() - stats.m_startTime, 
                                stats.getEnlistedResourceInfo());
            }
        }
        
        return returnValues;
    }
    
    /**
     * Adds the six values under the names and in the order from getReturns, so each transaction
     * forms one contiguous run.
     */
    private void fillOneEntry(  AmiParameterList returnValues, int formatID, 
                                String gtrID, String branchQualifier, 
                                String status, long duration, 
                                String resourceInfo)
    {
        returnValues.addElement(new AmiParameter(COL_FORMAT_ID, formatID));
        
        returnValues.addElement(new AmiParameter(COL_GTR_ID, gtrID));

        returnValues.addElement(new AmiParameter(COL_BRANCH_QUALIFIER, branchQualifier));
        
        returnValues.addElement(new AmiParameter(COL_STATUS, status));
        
        returnValues.addElement(new AmiParameter(COL_TR_DURATION, duration));
        
        returnValues.addElement(new AmiParameter(COL_ENLISTED_RES, resourceInfo) );
    }
}
