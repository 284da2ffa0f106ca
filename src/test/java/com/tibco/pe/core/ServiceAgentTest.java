/*
 * Starts one engine for the whole class with two agents of class Greeter: one named "Plain" by a
 * start option, and one made from Agents/Welcome.serviceagent with a greeting taken from a global
 * variable. Each agent adds itself to the shared `active` map when the engine activates it. The
 * tests reach the agents only through that map. greet and waitFor start a process through the
 * agent's context, then block on an Answer queue until the job's serialized output or error
 * arrives.
 */
package com.tibco.pe.core;

import static com.tibco.pe.core.EngineProject.chain;
import static com.tibco.pe.core.EngineProject.process;
import static com.tibco.pe.core.SubProcessTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.pe.plugin.AgentEventContext;
import com.tibco.pe.plugin.ServiceAgentBaseClass;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;
import com.tibco.xml.datamodel.helpers.XiSerializer;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Service agents, defined by a ServiceAgent.<name>.Class property or by a .serviceagent file in
 * the project, are made with their configuration (global variables resolved) and activated at
 * start; an active agent starts processes. No agent class comes with the engine: plug-ins bring
 * them, as Greeter does here.
 */
public class ServiceAgentTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static EngineProject project;

	/**
	 * Shared by the engine-made agents and the test methods. It is keyed by context name, which
	 * the first test expects to be "Plain" and "Agents/Welcome.serviceagent".
	 */
	static final Map<String, Greeter> active = new ConcurrentHashMap<String, Greeter>();

	/** A plug-in's agent: answers a name with a greeting worked out by Processes/Greet.process. */
	public static class Greeter extends ServiceAgentBaseClass {
		public void activate() {
			active.put(context.getName(), this);
		}

		public void deactivate() {
			active.remove(context.getName());
		}

		public boolean isActive() {
			// Activity is membership in the map: true from activate until deactivate removes the
			// entry. Greeter does not override equals, so containsValue compares by identity.
			return active.containsValue(this);
		}

		String greet(String name) throws Exception {
			// configParms is null for the agent defined only by the property, so it says "Hi". The
			// file agent's greeting element holds %%Greeting%%, which globalVariables.properties
			// resolves to "Hello".
			String greeting = configParms == null ? "Hi" : XiChild.getString(configParms, ExpandedName.makeName("greeting"));
			Answer answer = new Answer();
			// Greet.process returns its input unchanged, so "Hi Bob" comes back as the result. The
			// final true differs from the false in waitFor, which its comment describes as the
			// not-queued run.
			context.startProcess(MappingFixture.parse("<in>" + greeting + " " + name + "</in>"), answer, context.getWorkflow("Processes/Greet.process"), null, true);
			// Returns null if no outcome arrives within 10 seconds. SubProcessTest.result then
			// throws on the null reply.
			return answer.results.poll(10, TimeUnit.SECONDS);
		}

		/** Steps a job of Processes/Wait.process itself (not queued) until it waits; its end. */
		String waitFor(String key, long timeout) throws Exception {
			Answer answer = new Answer();
			// The second test passes the key "nobody" and 300, and expects the job to fail with
			// ActivityTimedOutException rather than never answer.
			context.startProcess(MappingFixture.parse(EventTest.in(key, timeout)), answer, context.getWorkflow("Processes/Wait.process"), null, false);
			return answer.results.poll(10, TimeUnit.SECONDS);
		}
	}

	/**
	 * Engine callback for a job's outcome. Each outcome becomes one queued string, and errors get
	 * the prefix "failed:" so callers can tell them apart.
	 */
	static class Answer extends AgentEventContext {
		final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

		public void finished(XiNode result) {
			results.add(XiSerializer.serialize(result));
		}

		public void failed(XiNode error) {
			results.add("failed:" + XiSerializer.serialize(error));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Greeting=Hello feeds the file agent's %%Greeting%%. Wait.process comes from EventTest.
		// The -ServiceAgent.Plain.Class option adds the second agent.
		project = new EngineProject(tmp.getRoot())
				.write("globalVariables.properties", "Greeting=Hello\n")
				.write("Agents/Welcome.serviceagent", "<ServiceAgent><config><class>" + Greeter.class.getName() + "</class><greeting>%%Greeting%%</greeting></config></ServiceAgent>")
				.write("Processes/Greet.process", process("Processes/Greet.process", null,
						"<pd:startType><xsd:element name=\"in\" type=\"xsd:string\"/></pd:startType>"
								+ "<pd:endType><xsd:element name=\"result\" type=\"xsd:string\"/></pd:endType>"
								+ "<pd:returnBindings><result><xsl:value-of select=\"$Start/in\"/></result></pd:returnBindings>" + chain("Start", "End")))
				.write("Processes/Wait.process", EventTest.waitProcess())
				.start("-ServiceAgent.Plain.Class", Greeter.class.getName());
	}

	@AfterClass
	public static void stop() {
		project.stop();
	}

	@Test
	public void agentsOfPropertyAndFileAreActiveAndStartProcesses() throws Exception {
		// The TreeSet sorts the keys, so the order in which the agents were activated does not
		// matter.
		assertEquals("[Agents/Welcome.serviceagent, Plain]", new java.util.TreeSet<String>(active.keySet()).toString());
		assertEquals("Hi Bob", result(active.get("Plain").greet("Bob")));
		assertEquals("Hello Bob", result(active.get("Agents/Welcome.serviceagent").greet("Bob")));
	}

	@Test(timeout = 30000)
	public void jobTheAgentStepsWakesAtTheEndOfItsTimedWait() throws Exception {
		String reply = active.get("Plain").waitFor("nobody", 300);
		// Passing the reply as the message shows it on failure. A null reply means the job never
		// answered within the poll.
		assertTrue(reply, reply != null && reply.startsWith("failed:") && reply.contains("ActivityTimedOutException"));
	}
}
