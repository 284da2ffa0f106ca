// Stand-in for the XA transaction manager plug-in, the class a transaction group of type
// XATransaction loads by the name in its shared configuration (TMClass/className). It coordinates
// through the engine's lightweight coordinator (pe/tmlite): the database of the shared JDBC
// resource named by jdbcResource holds the xid table (Config.TransactionManager.Tablename).
package com.tibco.plugin.transaction.xa;

import com.tibco.bw.store.RepoAgent;
import com.tibco.pe.core.Engine;
import com.tibco.pe.core.JDBCConnectionEntry;
import com.tibco.pe.core.JDBCPoolManager;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.transaction.BWTransaction;
import com.tibco.pe.plugin.transaction.BWTransactionManager;
import com.tibco.pe.plugin.transaction.BWTransactionManagerContext;
import com.tibco.pe.plugin.transaction.monitor.XATransactionMonitor;
import com.tibco.pe.tmlite.TibcoTransactionConst;
import com.tibco.pe.tmlite.TibcoTransactionManager;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;

import java.util.Hashtable;

import javax.transaction.Status;

public class XATransactionManager extends BWTransactionManager {

	final TibcoTransactionManager coordinator = new TibcoTransactionManager();
	final XAMonitor monitor = new XAMonitor();
	/** The transaction each job (process context) runs in. */
	private final Hashtable<ProcessContext, XATransaction> current = new Hashtable<ProcessContext, XATransaction>();
	private String logResource;
	private String xidTable;

	public void init(BWTransactionManagerContext envt, XiNode configParms, RepoAgent storeAgent) throws ActivityException {
		super.init(envt, configParms, storeAgent);
		logResource = XiChild.getString(configParms, ExpandedName.makeName("jdbcResource"));
		xidTable = Engine.props.getString("Config.TransactionManager.Tablename", TibcoTransactionConst.XIDTABLE);
		if (logResource == null) {
			throw new ActivityException("transaction manager " + getName() + ": no jdbcResource in its configuration");
		}
		try {
			JDBCPoolManager.createConnectionPool(logResource, storeAgent);
		} catch (Exception e) {
			throw new ActivityException("transaction manager " + getName() + ": " + e.getMessage(), null, e);
		}
		setTransactionMonitor(monitor);
		if (!isRegisteredForMonitoring()) {
			try {
				XATransactionMonitor.registerTransactionMonitoringMethods(envt.getEngineContext());
				registeredForMonitoring();
			} catch (Exception e) {
				envt.trace("transaction monitoring methods not registered: " + e);
			}
		}
		envt.trace("xid table " + xidTable + " in " + logResource);
	}

	public void begin(ProcessContext pc) throws ActivityException {
		XATransaction tx = new XATransaction(this);
		JDBCConnectionEntry ce = null;
		try {
			ce = JDBCPoolManager.getConnectionEntry(tx, logResource);
			if (ce == null) {
				throw new ActivityException("transaction manager " + getName() + ": no free connection in " + logResource);
			}
			tx.begin(coordinator.getTransaction(ce.getConnection(), xidTable), ce);
		} catch (ActivityException e) {
			throw e;
		} catch (Exception e) {
			try {
				JDBCPoolManager.releaseConnectionEntry(ce);
			} catch (Exception ignored) {
			}
			throw new ActivityException("transaction manager " + getName() + ": begin failed: " + e, null, e);
		}
		current.put(pc, tx);
	}

	public BWTransaction getTransaction(ProcessContext pc) throws ActivityException {
		return current.get(pc);
	}

	public int getStatus(ProcessContext pc) throws ActivityException {
		XATransaction tx = current.get(pc);
		return tx == null ? Status.STATUS_NO_TRANSACTION : tx.getStatus(pc);
	}

	/** Called by the transaction when it has ended. */
	void ended(ProcessContext pc, XATransaction tx) {
		current.remove(pc, tx);
	}
}
