package com.tibco.pe.plugin.transaction.monitor;

import java.util.Calendar;
import java.util.Vector;

import javax.transaction.Status;
import javax.transaction.xa.Xid;

/**
 * An instance of this class holds the statistics of one Transaction.
 */
public class TransactionStats 
{
	public String 		m_transactionID;
	public long 		m_startTime;
	public int 			m_status;
	public String 		m_name;
	
    // Branch-Qualified Transaction index info.
	public String       m_xid_globalTrID;
	public int          m_xid_formatID;
	public String       m_xid_branchQualifier;
    
    public Vector<String>      m_resources;	// Stores resource descriptions.
	
    public TransactionStats()
    {
        m_resources = new Vector<String>();
        
        // Until addXidInfo records an Xid, the Xid fields hold empty strings and format ID -1.
        m_xid_globalTrID = "";
        m_xid_formatID = -1;
        m_xid_branchQualifier = "";
        
        // Construction time is taken as the transaction start, which the in-flight duration is
        // measured from.
        m_startTime = Calendar.getInstance().getTimeInMillis();
        m_status = Status.STATUS_ACTIVE;
    }

	
    /**
     * Translates the status of this TransactionStats class from an integer to a String
     * @return A string description for this object's status.
     */
    public String getStatusString()
    {
    	// A status outside the listed Status constants yields an empty string.
    	String statusString = "";
    	if (m_status == Status.STATUS_ACTIVE)
    	{
    		statusString = "ACTIVE";
    	}else if (m_status == Status.STATUS_COMMITTED)
    	{
    		statusString = "COMMITTED";
    	}else if (m_status == Status.STATUS_COMMITTING)
    	{
    		statusString = "COMMITTING";
    	}else if (m_status == Status.STATUS_MARKED_ROLLBACK)
    	{
    		statusString = "MARKED_ROLLBACK";
    	}else if (m_status == Status.STATUS_NO_TRANSACTION)
    	{
    		statusString = "NO_TRANSACTION";
    	}else if (m_status == Status.STATUS_PREPARED)
    	{
    		statusString = "PREPARED";
    	}else if (m_status == Status.STATUS_PREPARING)
    	{
    		statusString = "PREPARING";
    	}else if (m_status == Status.STATUS_ROLLEDBACK)
    	{
    		statusString = "ROLLEDBACK";
    	}else if (m_status == Status.STATUS_ROLLING_BACK)
    	{
    		statusString = "ROLLING_BACK";
    	}else if (m_status == Status.STATUS_UNKNOWN)
    	{
    		statusString = "UNKNOWN";
    	}
        
        return statusString;
    }
    
    /**
     * Convenience method to get the unique global transaction ID.
     * @return the unique Global Transaction ID.
     */
    public String getGTrID()
    {
        // Falls back to m_transactionID only when the global ID has been set to null, since the
        // constructor sets it to "".
        return  (m_xid_globalTrID != null) ? m_xid_globalTrID : m_transactionID;
    }
    
    /**
     * Adds resource descriptions to the internal vector for monitoring.
     * @param info Resource description
     */
    public void enlistResourceinfo(String info)
    {
        // Duplicates are kept, so the same description enlisted twice appears twice.
        m_resources.addElement(info);
    }

    /**
     * Removes resource descriptions from the internal vector for monitoring.
     * @param info Resource description
     */
    public void delistResourceinfo(String info)
    {
        // removeElement drops only the first equal entry. A description enlisted twice needs two
        // delists.
        m_resources.removeElement(info);
    }

    /**
     * Stores the Transaction Xid info.
     * @param xid Xid of the transaction.
     */
    public void addXidInfo(Xid xid)
    {
        // A null xid leaves the fields unchanged. Otherwise every call overwrites all three Xid
        // fields.
        if (m_xid_globalTrID != null && xid != null)
        {
            // The byte arrays are decoded with the platform default charset.
            m_xid_globalTrID = new String(xid.getGlobalTransactionId());
            m_xid_formatID = xid.getFormatId();
            m_xid_branchQualifier = new String(xid.getBranchQualifier());
        }
    }
    
    
    public String getEnlistedResourceInfo()
    {
        String lineSep = System.getProperty("line.separator");
        
        // Falls back to "\n" when the property is missing.
        if (null == lineSep)
        {
            lineSep = "\n";
        }
        
        StringBuffer buf = new StringBuffer();
        
        int cnt = m_resources.size();
        
        for (int i=0 ; i<cnt ; i++)
        {
            // Resources "A" and "B" give "XAResource[0]: \nA\nXAResource[1]: \nB\n" with a "\n"
            // separator. No resources give "".
            buf.append("XAResource["+i+"]: ").append(lineSep).append(m_resources.elementAt(i)).append(lineSep);
        }
        
        return new String(buf);
    }
}
