/*
 * Builds one engine project of group processes for the whole class, runs each process through
 * EngineProject.call with a list of items as Start input, and compares the result string. loop
 * puts a LoopGroup named G between Start and End and returns the given XPath as the result, call
 * adds a call of Sub, and accumulate configures the index slot and the accumulated output of Call.
 * The engine is started in start and stopped in stop, and every test uses it. The critical-section
 * test also relies on the static entered queue and leave latch, which it shares with inside, the
 * function the Critical mapping calls.
 */
package com.tibco.pe.core;

import static com.tibco.pe.core.EngineProject.activity;
import static com.tibco.pe.core.EngineProject.chain;
import static com.tibco.pe.core.EngineProject.group;
import static com.tibco.pe.core.EngineProject.process;
import static com.tibco.pe.core.EngineProject.transition;
import static com.tibco.pe.core.SubProcessTest.result;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Groups: a loop over a list with its index and accumulated output, repeat-until, while,
 * repeat-on-error, if-then-else, pick-first, a critical section two jobs queue for, and Exit.
 */
public class GroupTest {

	/**
	 * The folder is created before start runs and deleted after stop, so the written project lasts
	 * for every test in the class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set once in start; run, the tests and stop all use this one engine.
	 */
	static EngineProject project;

	/**
	 * Start takes a list of zero or more item strings and End returns one string result; every
	 * process written in start uses these types.
	 */
	static final String TYPES = "<pd:startType><xsd:element name=\"list\"><xsd:complexType><xsd:sequence>"
			+ "<xsd:element name=\"item\" type=\"xsd:string\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></xsd:sequence></xsd:complexType></xsd:element></pd:startType>"
			+ "<pd:endType><xsd:element name=\"result\" type=\"xsd:string\"/></pd:endType>";

	/** A process with the list input, the result of the given XPath, and the body from Start through G to End. */
	static String loop(String name, String result, String groupConfig, String groupBody) {
		// The result XPath goes inside a double-quoted select attribute, so it may use only single
		// quotes, and any less-than sign must already be escaped as &lt;.
		return process(name, null, TYPES + "<pd:returnBindings><result><xsl:value-of select=\"" + result + "\"/></result></pd:returnBindings>"
				+ group("G", "LoopGroup", groupConfig, groupBody) + chain("Start", "G", "End"));
	}

	/** A call of Sub (which answers "got " and its input) with the given input XPath. */
	static String call(String name, String in) {
		// The caller refers to the called process's answer as $name/out, for example $A/out in the
		// IfElse result.
		return activity(name, "CallProcessActivity", "<processName>/Processes/Sub.process</processName>", "<in><xsl:value-of select=\"" + in + "\"/></in>");
	}

	/**
	 * Formats the accumulated Call outputs as count, first and last. Three passes over a, b and c
	 * give "3:got 1=a,got 3=c". With no passes the count is 0 and both lookups are empty, which
	 * gives "0:,".
	 */
	static final String ACCUMULATED = "concat(count($acc/AccumulatedOutput/out), ':', $acc/AccumulatedOutput/out[1], ',', $acc/AccumulatedOutput/out[last()])";

	/**
	 * The pass index is stored as $i and the list of Call outputs as $acc; ACCUMULATED reads that
	 * list.
	 */
	static String accumulate(String type) {
		return "<pd:groupType>" + type + "</pd:groupType><pd:indexSlot>i</pd:indexSlot><pd:outSlot>acc</pd:outSlot>"
				+ "<pd:activityOutputName>Call</pd:activityOutputName><pd:accumulateOutput>true</pd:accumulateOutput>";
	}

	/**
	 * Sub is written first because every other process except Exit calls it. Critical gets an
	 * extra namespace declaration, inserted by replace on the root tag, that binds the prefix t to
	 * this class, so its mapping t:inside(...) reaches the static inside method. Repeat checks $i
	 * >= 3 after each pass and so runs passes 1 to 3. While checks its condition before each pass,
	 * and Retry makes Fail run while $i is below the item count.
	 */
	@BeforeClass
	public static void start() throws Exception {
		project = new EngineProject(tmp.getRoot())
				.write("Processes/Sub.process", SubProcessTest.sub("Processes/Sub.process", "got "))
				.write("Processes/Each.process", loop("Processes/Each.process", ACCUMULATED,
						accumulate("inputLoop") + "<pd:over>$Start/list/item</pd:over><pd:iterationElementSlot>it</pd:iterationElementSlot>",
						call("Call", "concat($i, '=', $it/item)") + chain("start", "Call", "end")))
				.write("Processes/Repeat.process", loop("Processes/Repeat.process", ACCUMULATED,
						accumulate("repeat") + "<pd:repeatCondition>$i &gt;= 3</pd:repeatCondition>",
						call("Call", "$i") + chain("start", "Call", "end")))
				.write("Processes/While.process", loop("Processes/While.process", "concat($i, ' ', " + ACCUMULATED + ")",
						accumulate("while") + "<pd:whileCondition>$i &lt;= count($Start/list/item)</pd:whileCondition>",
						call("Call", "$Start/list/item[$i]") + chain("start", "Call", "end")))
				.write("Processes/Retry.process", loop("Processes/Retry.process", "concat($i, ' ', $Call/out)",
						"<pd:groupType>errorLoop</pd:groupType><pd:indexSlot>i</pd:indexSlot><pd:errorCondition>$i &gt;= 5</pd:errorCondition>",
						call("Call", "$i") + activity("Fail", "GenerateErrorActivity", "", "")
								+ transition("start", "Fail", "$i &lt; count($Start/list/item)") + transition("start", "Call", "otherwise") + chain("Call", "end")))
				.write("Processes/IfElse.process", loop("Processes/IfElse.process", "concat($A/out, '|', $B/out)", "<pd:groupType>ifThenElse</pd:groupType>",
						call("A", "'a'") + call("B", "'b'") + transition("start", "A", "$Start/list/item = 'a'")
								+ transition("start", "B", "not($Start/list/item = 'none')") + chain("A", "end") + chain("B", "end")))
				.write("Processes/PickFirst.process", loop("Processes/PickFirst.process", "concat($A/out, '|', $B/out)", "<pd:groupType>pickFirstGroup</pd:groupType>",
						call("A", "'a'") + call("B", "'b'") + chain("start", "A", "end") + chain("start", "B", "end")))
				.write("Processes/Critical.process", process("Processes/Critical.process", null, TYPES
						+ "<pd:returnBindings><result><xsl:value-of select=\"$Call/out\"/></result></pd:returnBindings>"
						+ group("G", "CriticalSectionGroup", "", call("Call", "t:inside(string($Start/list/item))") + chain("start", "Call", "end"))
						+ chain("Start", "G", "End")).replace("<pd:ProcessDefinition ", "<pd:ProcessDefinition xmlns:t=\"java://com.tibco.pe.core.GroupTest\" "))
				.write("Processes/Exit.process", process("Processes/Exit.process", null, TYPES
						+ "<pd:returnBindings><result>end reached</result></pd:returnBindings>"
						+ activity("Exit", "ExitActivity", "", "") + chain("Start", "Exit", "End")))
				.start();
	}

	/**
	 * Stops the engine that start launched and that every test shared.
	 */
	@AfterClass
	public static void stop() {
		project.stop();
	}

	/**
	 * Items are appended as raw text, so they must not contain XML markup characters. The reply is
	 * reduced to its result by SubProcessTest.result.
	 */
	static String run(String process, String... items) throws Exception {
		StringBuilder list = new StringBuilder("<list>");
		for (String item : items) {
			list.append("<item>").append(item).append("</item>");
		}
		return result(project.call("Processes/" + process + ".process", list.append("</list>").toString()));
	}

	@Test
	public void iterationRunsOncePerItemWithIndexAndAccumulatesOutput() throws Exception {
		// Three items give three passes with indexes 1 to 3; an empty list gives no pass and
		// nothing accumulated.
		assertEquals("3:got 1=a,got 3=c", run("Each", "a", "b", "c"));
		assertEquals("0:,", run("Each"));
	}

	@Test
	public void repeatRunsUntilItsConditionHolds() throws Exception {
		// With no items the index still counts 1, 2, 3, and the loop stops once $i >= 3 holds
		// after the third pass.
		assertEquals("3:got 1,got 3", run("Repeat"));
	}

	@Test
	public void whileTestsItsConditionBeforeEachPass() throws Exception {
		// Two items: passes 1 and 2 run and $i reaches 3, where the condition fails, giving "3
		// 2:...". With no items the condition fails at i = 1 and no pass runs.
		assertEquals("3 2:got x,got y", run("While", "x", "y"));
		assertEquals("1 0:,", run("While"));
	}

	@Test
	public void repeatOnErrorRunsTheGroupAgainUntilItSucceeds() throws Exception {
		// Three items: passes 1 and 2 go to Fail because $i < 3, and pass 3 takes the otherwise
		// branch to Call, so the result is "3 got 3".
		assertEquals("3 got 3", run("Retry", "x", "y", "z"));
	}

	@Test
	public void ifThenElseTakesOnlyTheFirstTrueBranch() throws Exception {
		// For "a" both conditions hold, but only A answers. For "b" only B's condition holds, and
		// for "none" neither does, so both outputs stay empty.
		assertEquals("got a|", run("IfElse", "a"));
		assertEquals("|got b", run("IfElse", "b"));
		assertEquals("|", run("IfElse", "none"));
	}

	@Test
	public void pickFirstEndsTheGroupWithTheFirstBranchDone() throws Exception {
		// Which branch wins may vary, so the test checks only that one letter is left after
		// stripping "got " and the separator, as in "got a|" or "|got b".
		String r = run("PickFirst");
		assertEquals(r, 1, r.replace("got ", "").replace("|", "").length());
	}

	@Test
	public void exitEndsTheJob() throws Exception {
		// The result binding "end reached" is never seen because Exit ends the job before End, and
		// the reply is empty.
		assertEquals("", project.call("Processes/Exit.process", "<list/>"));
	}

	/**
	 * Collects job labels in the order in which they reach inside, so the test can see which job
	 * is in the critical section.
	 */
	static final BlockingQueue<String> entered = new LinkedBlockingQueue<String>();
	/**
	 * Opened once by the critical-section test; until then job "1" waits inside the section.
	 */
	static final CountDownLatch leave = new CountDownLatch(1);

	/** Called by the mapping inside the critical section: notes the job and holds the first one there. */
	public static String inside(String job) throws InterruptedException {
		// Job "1" blocks for up to 20 s, and so holds the critical section, until the test counts
		// leave down. Any other job returns at once.
		entered.add(job);
		if (job.equals("1")) {
			leave.await(20, TimeUnit.SECONDS);
		}
		return job;
	}

	/**
	 * The first job is confirmed inside before the second starts. A 1 s poll that returns nothing
	 * shows the second is held outside, and releasing leave lets it in. Both replies then carry
	 * Sub's answer.
	 */
	@Test
	public void criticalSectionLetsOneJobThroughAtATime() throws Exception {
		EngineProject.Reply first = new EngineProject.Reply();
		EngineProject.Reply second = new EngineProject.Reply();
		project.engine.invokeProcessWithReply("Processes/Critical.process", "<list><item>1</item></list>", first);
		assertEquals("1", entered.poll(10, TimeUnit.SECONDS));
		project.engine.invokeProcessWithReply("Processes/Critical.process", "<list><item>2</item></list>", second);
		assertEquals(null, entered.poll(1, TimeUnit.SECONDS));
		leave.countDown();
		assertEquals("2", entered.poll(10, TimeUnit.SECONDS));
		assertEquals("got 1", result(first.results.poll(10, TimeUnit.SECONDS)));
		assertEquals("got 2", result(second.results.poll(10, TimeUnit.SECONDS)));
	}
}
