package com.tibco.pe.dm;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A shared variable counts the engine starts: its OnStartup process reads it (0 at first), adds
 * one, stores it and logs "count N". Persistent, it is kept in the work space across a restart;
 * multi-engine, in the database, where a second engine on the same tables goes on counting.
 */
public class SharedVariableStoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StoreProject counting(String flag) throws Exception {
		String ref = "<variableConfig>/Shared/Count.sharedvariable</variableConfig>";
		return new StoreProject(tmp.getRoot())
				.write("Shared/Count.sharedvariable", "<sharedVariable><config><" + flag + ">true</" + flag + ">"
						+ "<initialValue>byData</initialValue><initialValueData>&lt;count&gt;0&lt;/count&gt;</initialValueData>"
						+ "<xsdString><xsd:element xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" name=\"count\" type=\"xsd:int\"/></xsdString>"
						+ "</config></sharedVariable>")
				.write("Processes/Count.process", StoreProject.process("Processes/Count.process", StoreProject.ON_STARTUP,
						StoreProject.activity("Get", StoreProject.CORE + "GetSharedVariableActivity", ref, "")
								+ StoreProject.activity("Set", StoreProject.CORE + "SetSharedVariableActivity", ref,
										"<count><xsl:value-of select=\"$Get/count + 1\"/></count>")
								+ StoreProject.log("Log", "concat('count ', $Get/count + 1)")
								+ StoreProject.chain("Start", "Get", "Set", "Log", "End")));
	}

	@Test
	public void persistentVariableKeepsItsValueAcrossARestart() throws Exception {
		StoreProject project = counting("persistent");
		String out = project.run(2);
		assertTrue(out, out.contains("count 1"));
		out = project.run(2);
		assertTrue(out, out.contains("count 2"));
	}

	@Test
	public void multiEngineVariableIsSeenByASecondEngineOnTheSameTables() throws Exception {
		String prefix = "dmsv" + Long.toString(System.currentTimeMillis(), 36);
		StoreProject project = counting("multi-engine");
		try {
			String[] db = project.database(prefix);
			String out = project.run(2, StoreProject.with(db, "-name", "first"));
			assertTrue(out, out.contains("count 1"));
			out = project.run(2, StoreProject.with(db, "-name", "second"));
			assertTrue(out, out.contains("count 2"));
		} finally {
			StoreProject.dropTables(prefix);
		}
	}
}
