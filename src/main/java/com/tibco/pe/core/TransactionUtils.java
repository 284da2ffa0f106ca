package com.tibco.pe.core;

import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.TraceMessageBW;
import com.tibco.pe.plugin.transaction.BWTransactionManager;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;

/**
 * Helper methods for handling transactions
 * @exclude
 */
public class TransactionUtils {

	/**
	 * Looks up the transaction manager for the reference, creating and initialising it if needed.
	 * @param managerConfig Transaction manager
	 * @param tmManagerRef Resource reference
	 * @param isJTA Is the tranasction manager a JTA TM?
	 * @return tm instance
	 */
    public static TMWrapper setupTransactionManager(XiNode managerConfig, String tmManagerRef, boolean isJTA) throws ActivityException {
		TMWrapper entry = null;
		// The same lock guards tmManagers here and in getTransactionManger.
		synchronized (Engine.pool.resourceProviders) {
			entry = (TMWrapper)Engine.pool.tmManagers.get(tmManagerRef);
			// When no manager is registered and no config is given, null is returned.
			if ((entry == null) && (managerConfig != null)) {
                String className = null;
                if (isJTA) {
                    ExpandedName eForm = ExpandedName.makeName("TMClass");
                    className = XiChild.getString(managerConfig, eForm);
                } else {
                    ExpandedName eForm = ExpandedName.makeName("TMClass");
                    XiNode tmNode = XiChild.getChild(managerConfig, eForm);
                    eForm = ExpandedName.makeName("className");
                    className = XiChild.getString(tmNode, eForm);
                }
				if (className == null) {
                     throw new ActivityException(TraceMessageBW.build("BWENGINE-100077", tmManagerRef));
                }
                try {
                    BWTransactionManager tm = (BWTransactionManager)Class.forName(className).newInstance();
                    entry = new TMWrapper(tmManagerRef, tm, Engine.getEngineContext());
                } catch (Throwable t) {
                    throw new ActivityException(TraceMessageBW.build("BWENGINE-100077", tmManagerRef), null, t);
                }
                if (entry == null) {
					throw new ActivityException(TraceMessageBW.build("BWENGINE-100078"));
				}
                // The wrapper is initialised while the lock is still held.
                entry.init(entry, managerConfig, Engine.getRepoAgent());
			}
		}
		return entry;
	}
	
	
	public static boolean eventSourceCreated = false;

	/**
	 * Gets the registered Transaction Manager for the key.
	 * @param tmKey The key of the TM.
	 * @return the TM, or null if the key is empty or not registered
	 */
	public static TMWrapper getTransactionManger(String tmKey) {
		TMWrapper entry = null;

		// Null or empty keys return null without taking the lock.
		if(tmKey == null || tmKey.equals("")) {
			return null;
		}

		//get the TM under the resource provider lock.
		synchronized(Engine.pool.resourceProviders) {
			entry = (TMWrapper)Engine.pool.tmManagers.get(tmKey);
		}
		return entry;
	}
 }
