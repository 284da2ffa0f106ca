package com.tibco.pe.jmx;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.plugin.Activity;
import com.tibco.pe.plugin.ActivityContext;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.ProcessContext;
import com.tibco.pe.plugin.transaction.monitor.XATransactionMonitor;
import com.tibco.xml.datamodel.XiNode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An activity that works with transactions registers the transaction monitor methods when it is
 * initialised; they are then operations of the engine's MBean. With no transaction manager there
 * are no statistics and no transactions in flight.
 */
public class TransactionMonitorMethodsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	JmxEngine engine;

	/** Test plugin activity registering the monitor methods as a transactional activity does. */
	public static class Transactional extends Activity {
		public void init(ActivityContext context) throws ActivityException {
			super.init(context);
			try {
				XATransactionMonitor.registerTransactionMonitoringMethods(context);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public XiNode eval(ProcessContext pc, XiNode input) {
			return null;
		}

		public void destroy() {
		}
	}

	@After
	public void stop() {
		engine.stop();
	}

	@Test
	public void monitorMethodsAnswerWithNoTransactions() throws Exception {
		engine = new JmxEngine(tmp.getRoot()).write("Processes/Work.process", JmxEngine.process("Work",
				JmxEngine.activity("Tx", Transactional.class.getName()) + JmxEngine.chain("Start", "Tx", "End"))).start();
		assertNull(engine.call("GetTransactionStatistics"));
		assertTrue(engine.rows("ListInflightTransactions").isEmpty());
	}
}
