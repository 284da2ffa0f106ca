package com.tibco.pe.plugin.transaction;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.transaction.monitor.Monitorable;
import com.tibco.pe.plugin.transaction.monitor.XATransactionMonitor;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.schema.SmParticleTerm;

import java.util.Collections;
import java.util.Vector;

import javax.transaction.xa.Xid;

/**
 * Base class for the implementation of a transaction manager.
 *
 */
public abstract class BWTransactionManager implements Monitorable{

	/**
	 * name of this transaction manager
	 */
	protected String name;
	/**
	 * The xml configuration node
	 */
	protected XiNode config      = null;
	/**
	 * The bw store  adapter
	 */
	protected RepoAgent repoAgent    = null;
	/**
	 * The process environment that interfaces with bw engine.
	 */
	protected BWTransactionManagerContext context;

	/**
	 * Static, so shared by every manager; term() clears it once no monitors remain.
	 */
	static boolean s_registeredForMonitoring = false;

	private XATransactionMonitor m_TransactionMonitor;
	private static Vector<XATransactionMonitor> s_transactionMonitorList = new Vector<XATransactionMonitor>();


	/**
	 * The default returns null rather than an empty array.
	 */
	public SmParticleTerm[] getErrorTerms(String resName, XiNode config, RepoAgent storeAgent) throws ActivityException{
		return null;
	}

	/**
	  * This method is invoked to initialize the transaction manager.
	  * @param envt The transaction manager context
	  * @param configParms The xml configuration parameters.
	  * @param storeAgent The bw store agent
	  * @throws ActivityException
	  */
	public void init (BWTransactionManagerContext envt, XiNode configParms, RepoAgent storeAgent) throws ActivityException
	{
		this.name = envt.getName();
		this.context = envt;
		this.repoAgent = storeAgent;
		this.config = configParms;
 	 }

 	public void term() {
 		// Assumes setTransactionMonitor() was called before; otherwise the monitor is null here.
 		m_TransactionMonitor.term();
 		// Removes only this manager's monitor from the shared list; other managers keep theirs.
 		s_transactionMonitorList.removeAll(Collections.singleton(m_TransactionMonitor));
 		m_TransactionMonitor = null;
 		if (s_transactionMonitorList.isEmpty()) {
 			s_registeredForMonitoring = false;
 		}
 	}

 	/**
 	 * This method is invoked to start a new transaction.
 	 * @param pc ProcessContext from which the transaction context is requested.
 	 * @throws ActivityException
 	 *
 	 */
 	public abstract void begin(ProcessContext pc) throws ActivityException;

 	 /**
 	 * This method returns the existing transaction for a context.
 	 * @param pc ProcessContext from which the transaction context is started.
 	 * @return BWTransaction
 	 * @throws ActivityException
 	 */
 	public abstract BWTransaction getTransaction(ProcessContext pc) throws ActivityException;



	/**
	 * Returns the name of the transaction manager.
	 * @return String
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * registerResource
	 * @param xaReg
	 * @throws ActivityException
	 */
	public void registerResource(BWXARegistration xaReg) throws ActivityException {
	}

	public abstract int getStatus(ProcessContext pc) throws ActivityException;



	public void resume(Object transaction) throws ActivityException
	{

	}

	public void setTransactionTimeout(ProcessContext pc, int tmout) throws ActivityException
	{

	}

	/**
	 * The default returns null. BWTransaction stores it and passes it back to resume().
	 */
	public Object suspend() throws ActivityException
	{
		return null;
	}

	/**
	 * isRegisteredForMonitoring
	 * @return true if registered for monitoring
	 */
	public static boolean isRegisteredForMonitoring() {
		return s_registeredForMonitoring;
	}

	/**
	 * registeredForMonitoring
	 */
	public static void registeredForMonitoring() {
		s_registeredForMonitoring = true;
	}

	/**
	 * @see com.tibco.pe.plugin.transaction.monitor.Monitorable#getXATransactionMonitor()
	 */
	public XATransactionMonitor getXATransactionMonitor() {
		return m_TransactionMonitor;
	}

	/**
	 * @param monitor
	 */
	protected void setTransactionMonitor(XATransactionMonitor monitor) {
		m_TransactionMonitor = monitor;
		// Each call appends to the list shared by all managers; the same monitor added twice
		// appears twice.
		s_transactionMonitorList.add(monitor);
	}

	/**
	 * sGetXATransactionMonitors
	 * @return all registered transaction monitors
	 */
	public static Vector<XATransactionMonitor> sGetXATransactionMonitors() {
		// Returns the shared list itself, not a copy.
		return s_transactionMonitorList;
	}

	/**
	 * updateTransactionXid
	 * @param xid
	 * @param gtrID
	 */
	public static void updateTransactionXid(Xid xid, String gtrID) {
		// Size is read once before the loop. The loop stops at the first monitor that accepts the
		// xid, so later monitors never see it.
		for (int i = 0, size = s_transactionMonitorList.size(); i < size; i++) {
			XATransactionMonitor monitor = s_transactionMonitorList.elementAt(i);
			if (monitor.updateTransactionXid(xid, gtrID)) {
				break;
			}
		}
	}
}
