/*
 * One engine for the whole class runs seven processes written in start. Most share TYPES, a string
 * input, a string result and the MyFault schema. Several include RAISE, which sends input "fault"
 * to Fault and any other input to Plain. Tests call a process and compare the result text, from
 * SubProcessTest.result, or the failed reply and the log. One test instead reports an error to
 * ProcessErrorHandler and waits for the error process to end.
 */
package com.tibco.pe.core;

import static com.tibco.pe.core.EngineProject.activity;
import static com.tibco.pe.core.EngineProject.chain;
import static com.tibco.pe.core.EngineProject.process;
import static com.tibco.pe.core.EngineProject.transition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Faults: raised with their data by GenerateError, taken by an error transition or by a catch
 * (the named fault, or all), thrown again to the caller by Rethrow, ending the job when nothing
 * takes them.
 */
public class ErrorHandlingTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static EngineProject project;

	/**
	 * MyFault's data has one detail element. Fault fills it from the input, and the named catch
	 * reads it.
	 */
	static final String TYPES = "<pd:startType><xsd:element name=\"in\" type=\"xsd:string\"/></pd:startType>"
			+ "<pd:endType><xsd:element name=\"result\" type=\"xsd:string\"/></pd:endType>"
			+ "<pd:errorSchemas><MyFault><xsd:element name=\"detail\" type=\"xsd:string\"/></MyFault></pd:errorSchemas>";

	/**
	 * Binds one XPath to the result element of the process output.
	 */
	static String result(String xpath) {
		return "<pd:returnBindings><result><xsl:value-of select=\"" + xpath + "\"/></result></pd:returnBindings>";
	}

	/** Raises MyFault (detail = the input) when the input is "fault", else a plain error. */
	static final String RAISE = activity("Fault", "GenerateErrorActivity", "<faultName>MyFault</faultName>",
			"<ge:ActivityInput><message>boom</message><messageCode>E1</messageCode><data><detail><xsl:value-of select=\"$Start/in\"/></detail></data></ge:ActivityInput>")
			+ activity("Plain", "GenerateErrorActivity", "", "<ge:ActivityInput><message>plain <xsl:value-of select=\"$Start/in\"/></message></ge:ActivityInput>")
			+ transition("Start", "Fault", "$Start/in = 'fault'") + transition("Start", "Plain", "otherwise");

	@BeforeClass
	public static void start() throws Exception {
		// Raise has no handler, so its fault ends the job. In ErrorTransition, Plain's error
		// transition leads to End. In Catch, Named takes detail faults and All takes the rest.
		// GroupCatch catches inside and outside a group. Rethrow catches and throws again to
		// Caller, whose error transition runs Log. OnError logs the code and description of
		// reported errors.
		project = new EngineProject(tmp.getRoot())
				.write("Processes/Raise.process", process("Processes/Raise.process", null, TYPES + result("''") + RAISE))
				.write("Processes/ErrorTransition.process", process("Processes/ErrorTransition.process", null, TYPES
						+ result("concat('taken: ', $_error//Msg)") + RAISE + transition("Plain", "End", "error")))
				.write("Processes/Catch.process", process("Processes/Catch.process", null, TYPES
						+ result("concat($Named/detail, '|', $All/exceptiondata//Msg)") + RAISE
						+ activity("Named", "CatchActivity", "<fault>localname=detail</fault>", "")
						+ activity("All", "CatchActivity", "<catchAll>true</catchAll>", "") + chain("Named", "End") + chain("All", "End")))
				.write("Processes/GroupCatch.process", process("Processes/GroupCatch.process", null, TYPES
						+ result("concat('after the group: ', $Inner/exceptiondata//Msg, $Outer/exceptiondata//Msg)")
						+ EngineProject.group("G", "LoopGroup", "", activity("Plain", "GenerateErrorActivity", "", "<ge:ActivityInput><message>in group</message></ge:ActivityInput>")
								+ activity("Inner", "CatchActivity", "<catchAll>true</catchAll>", "") + chain("start", "Plain", "end") + chain("Inner", "end"))
						+ activity("Outer", "CatchActivity", "<catchAll>true</catchAll>", "") + chain("Start", "G", "End") + chain("Outer", "End")))
				.write("Processes/Rethrow.process", process("Processes/Rethrow.process", null, TYPES + result("''") + RAISE
						+ activity("All", "CatchActivity", "<catchAll>true</catchAll>", "")
						+ activity("Again", "RethrowActivity", "", "") + chain("All", "Again", "End")))
				.write("Processes/Caller.process", process("Processes/Caller.process", null, TYPES
						+ result("concat('caller caught: ', $_error//Msg)")
						+ activity("Call", "CallProcessActivity", "<processName>/Processes/Rethrow.process</processName>", "<in><xsl:value-of select=\"$Start/in\"/></in>")
						+ activity("Log", "WriteToLogActivity", "<role>User</role>", "<log:ActivityInput><message>caught</message></log:ActivityInput>")
						+ chain("Start", "Call", "End") + transition("Call", "Log", "error") + chain("Log", "End")))
				.write("Processes/OnError.process", process("Processes/OnError.process", "com.tibco.pe.core.OnErrorEventSource",
						activity("Log", "WriteToLogActivity", "<role>User</role>", "<log:ActivityInput><message><xsl:value-of select="
								+ "\"concat('error process: ', $Start/ProcessError/ErrorCode, ' ', $Start/ProcessError/ErrorDesc)\"/></message></log:ActivityInput>")
						+ chain("Start", "Log", "End")))
				.start();
	}

	@AfterClass
	public static void stop() {
		project.stop();
	}

	@Test
	public void unhandledFaultEndsTheJobWithItsMessageAndData() throws Exception {
		// The failed reply carries the error report, including MyFault's data with the input
		// "fault".
		String reply = project.call("Processes/Raise.process", "<in>fault</in>");
		assertTrue(reply, reply.startsWith("failed:") && reply.contains("<detail>fault</detail>"));
		String log = project.log();
		// The log names the process and the activity, puts the message "boom" on the next line,
		// and includes the fault data.
		assertTrue(log, log.contains("error in process Processes/Raise.process, activity Fault\nboom") && log.contains("<detail>fault</detail>"));
	}

	/** No code of the engine reports to the handler: a plug-in's service does, as here. */
	@Test
	public void errorReportedToTheHandlerStartsTheErrorProcess() throws Exception {
		// "E7" and the exception message reach the error process as ErrorCode and ErrorDesc, which
		// it logs as "error process: E7 bad request".
		ProcessErrorHandler.ServiceResource.onError("request", "E7", new Exception("bad request"));
		assertTrue(project.jobEnds("Processes/OnError.process", 10));
		assertTrue(project.log().contains("error process: E7 bad request"));
	}

	@Test
	public void errorTransitionTakesTheError() throws Exception {
		// Input "x" makes Plain fail with "plain x", and the error transition turns that message
		// into the result.
		assertEquals("taken: plain x", SubProcessTest.result(project.call("Processes/ErrorTransition.process", "<in>x</in>")));
	}

	@Test
	public void namedCatchTakesItsFaultAndCatchAllTheRest() throws Exception {
		// A fault fills only Named's detail, giving "fault|". A plain error is taken only by All,
		// giving "|plain x".
		assertEquals("fault|", SubProcessTest.result(project.call("Processes/Catch.process", "<in>fault</in>")));
		assertEquals("|plain x", SubProcessTest.result(project.call("Processes/Catch.process", "<in>x</in>")));
	}

	@Test
	public void catchInsideAGroupTakesTheGroupsErrorAndTheProcessGoesOn() throws Exception {
		// Inner takes the group's error, so Outer catches nothing and adds an empty string after
		// "in group".
		assertEquals("after the group: in group", SubProcessTest.result(project.call("Processes/GroupCatch.process", "<in/>")));
	}

	@Test
	public void rethrowThrowsTheCaughtErrorToTheCaller() throws Exception {
		// Rethrow's catch-all passes the error to Again, which throws it to Caller. There the
		// error transition takes it and $_error holds "plain x".
		assertEquals("caller caught: plain x", SubProcessTest.result(project.call("Processes/Caller.process", "<in>x</in>")));
	}
}
