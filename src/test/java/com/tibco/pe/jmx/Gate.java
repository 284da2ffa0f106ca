package com.tibco.pe.jmx;

import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.xml.datamodel.XiNode;

import java.util.concurrent.Semaphore;

/** Test activity: each job waits in it until the test lets one job pass (PASS.release()). */
public class Gate extends Activity {
	public static final Semaphore PASS = new Semaphore(0);

	public XiNode eval(ProcessContext pc, XiNode input) {
		PASS.acquireUninterruptibly();
		return null;
	}

	public void destroy() {
	}
}
