/*
 * Runs two engines inside the test JVM on a one-process project and reads their log lines from a
 * copy of System.out. The first engine is built from properties and only invokes. The second is
 * connected with command-line arguments and started. It is then held after a step by a listener,
 * inspected and killed, and a later job is held and released with suspend and start.
 */
package com.tibco.pe;

import static com.tibco.pe.EngineFixture.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.core.JobListener;
import com.tibco.xml.datamodel.XiParserFactory;
import com.tibco.xml.xdata.xpath.Variable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * The embedded API: an engine made from properties runs an invoked process; an engine connected
 * with arguments and then started answers the debug controller calls.
 */
public class EmbeddedEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String GREET = "Processes/Greet.process";

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * Polls up to 100 times at 50 ms, about 5 s in all, then fails if the job is still running.
	 */
	private void waitUntilDone(PEMain pe, long id) throws Exception {
		for (int i = 0; i < 100 && pe.isRunning(id); i++) {
			Thread.sleep(50);
		}
		assertFalse(pe.isRunning(id));
	}

	@Test
	public void embeddedEngineRunsInvokedProcessesAndAnswersTheDebugController() throws Exception {
		File project = tmp.newFolder("project");
		write(project, GREET, process("Greet", "<pd:startType><xsd:element name='person'><xsd:complexType><xsd:sequence>"
				+ "<xsd:element name='name' type='xsd:string'/></xsd:sequence></xsd:complexType></xsd:element></pd:startType>",
				log("Log", "concat('greeting ', $Start/person/name)") + chain("Start", "Log", "End")));
		final PrintStream stdout = System.out;
		// Copies standard output into out while still printing it. The finally block restores the
		// original stream even when an assertion fails.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				stdout.write(b);
				out.write(b);
			}
		}, true));
		try {
			Properties props = new Properties();
			props.setProperty("tibco.repourl", project.getPath());
			props.setProperty("name", "props");
			props.setProperty("Engine.Dir", tmp.getRoot().getPath());
			PEMain pe = new PEMain(props);
			waitUntilDone(pe, pe.invokeProcess(GREET, "<person><name>Ada</name></person>"));
			assertTrue(out.toString(), out.toString().contains("[Processes/Greet.process/Log]: greeting Ada"));
			pe.destroy();

			// The process definitions can be listed after connect and before start.
			pe = new PEMain();
			pe.connect(new String[] {"-name", "debug", "-Engine.Dir", tmp.getRoot().getPath(), project.getPath()});
			assertArrayEquals(new String[] {GREET}, pe.getProcessDefNames());
			pe.start();

			// a listener that stops the job after its first step (the start)
			long id = pe.createProcess(GREET, XiParserFactory.newInstance().parse(new InputSource(new StringReader("<person><name>Bob</name></person>"))));
			pe.addJobListener(id, (JobListener) Proxy.newProxyInstance(JobListener.class.getClassLoader(), new Class[] {JobListener.class},
					new InvocationHandler() {
						public Object invoke(Object proxy, Method m, Object[] args) {
							// Every boolean callback answers true except afterExecution, which
							// answers false so the job is held after its step. Every other
							// callback returns null.
							return m.getReturnType() == boolean.class ? !m.getName().equals("afterExecution") : null;
						}
					}));
			pe.resumeProcess(id);
			Variable start = null;
			// Polls for about 5 s at most, until the start variable can be read.
			for (int i = 0; i < 100 && start == null; i++) {
				Thread.sleep(50);
				start = pe.getAttributes(id, 1).getVariable("Start");
			}
			assertArrayEquals(new long[] {id}, pe.getJobIds());
			assertEquals(GREET, pe.describeJob(id).getWorkflow());
			assertTrue(start.getValue().getStringValue().contains("Bob"));
			assertTrue(pe.killJob(id).contains("killed"));
			// With no job left, getJobIds gives null rather than an empty array, and the Log step
			// never wrote its greeting.
			assertNull(pe.getJobIds());
			assertFalse(out.toString().contains("greeting Bob"));

			// While suspended, the engine accepts the invocation but runs nothing. After 500 ms
			// the job still counts as running and has logged nothing, and start then lets it
			// finish.
			pe.suspend();
			long held = pe.invokeProcess(GREET, "<person><name>Cy</name></person>");
			Thread.sleep(500);
			assertTrue(pe.isRunning(held));
			assertFalse(out.toString().contains("greeting Cy"));
			pe.start();
			waitUntilDone(pe, held);
			assertTrue(out.toString().contains("greeting Cy"));
			pe.destroy();
			// The shutdown line carries the name given with -name.
			assertTrue(out.toString(), out.toString().contains("Engine debug shutting down"));
		} finally {
			System.setOut(stdout);
		}
	}
}
