/*
 * Shared constants: the xid table and column names, the default timeout, the transaction state
 * codes, and fault-point codes that commit checks to simulate failures.
 */
package com.tibco.pe.tmlite;

public interface TibcoTransactionConst {
	String XIDTABLE = "xidtable";
	String XIDCOLUMN = "xid";
	String TSCOLUMN = "timestamp";
	int DEFAULT_TXTIMEOUT = 30;
	
	// Transaction states
	int TXINACTIVE = 0;
	int TXACTIVE = 1;
	int TXPREPARED = 2;
	int TXCOMMITTED = 3;
	int TXROLLEDBACK = 4;
	int TXROLLBACKONLY = 5;

	// Debug fault points for transaction
	int FAIL_AFTER_XAEND_BEFORE_XAPREPARE = 101;
	int FAIL_AFTER_XAPREPARE_BEFORE_DBCOMMIT = 102;
	int FAIL_AFTER_DBCOMMIT_BEFORE_XACOMMIT = 103;

}
