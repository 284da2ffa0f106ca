// Stand-in for the XA transaction manager plug-in's file detector, which the engine calls for each
// .sharedxatmconfig file of a project (Engine.fileDetector.sharedxatmconfig).
package com.tibco.plugin.transaction.xa;

import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.objectrepo.vfile.VFile;

public class XATransactionResourceFactory {

	/**
	 * Nothing to prepare: the engine reads the configuration itself (BuiltInFactories) and the
	 * manager is created when a transaction group first names it (TransactionUtils).
	 */
	public static void fileDetected(VFile file, ObjectProvider objectProvider) {
	}
}
