/*
 * Writes one project of start-up processes and runs the engine on it once for the whole class.
 * Three tests read that single output: branch choice, shared and job-shared variables shown in the
 * inspector dump, and per-process load errors that leave the other processes running. The fourth
 * test makes further short runs to check help, version, bad options, a property file, -noinit and
 * the quit prompt.
 */
package com.tibco.pe;

import static com.tibco.pe.EngineFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs PEMain from the command line (child JVM) on projects it writes: one engine run on a project with
 * OnStartup processes (branches, variables, broken processes), then the command-line options.
 */
public class PEMainTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File dir;
	private static Run started;

	/**
	 * Each order process assigns its item and amount to a process variable and logs them. It then
	 * takes the XPath branch to Large when the amount is over 100, or the otherwise branch to
	 * Small: 250 goes to Large, 40 to Small.
	 */
	private static String order(String name, int amount) {
		return process(name, ONSTARTUP, "<pd:processVariables><order><xsd:element name='order'><xsd:complexType><xsd:sequence>"
				+ "<xsd:element name='item' type='xsd:string'/><xsd:element name='amount' type='xsd:int'/></xsd:sequence></xsd:complexType>"
				+ "</xsd:element></order></pd:processVariables>"
				+ activity("Take", "AssignActivity", "<variableName>order</variableName>", "<order><item>" + name + "</item><amount>" + amount + "</amount></order>")
				+ log("Log", "concat('order ', $order/order/item, ' amount ', $order/order/amount)") + log("Large", "'large'") + log("Small", "'small'")
				+ chain("Start", "Take", "Log") + transition("Log", "Large", "$order/order/amount &gt; 100") + transition("Log", "Small", "otherwise")
				+ chain("Large", "End") + chain("Small", "End"));
	}

	/**
	 * Wraps a schema element and extra config in a shared-resource document whose resource type is
	 * ae.shared. followed by the given type.
	 */
	private static String sharedVariable(String type, String element, String config) {
		return "<v xmlns:xsd='http://www.w3.org/2001/XMLSchema'><resourceType>ae.shared." + type + "</resourceType><config><xsdString>"
				+ element + "</xsdString>" + config + "</config></v>";
	}

	@BeforeClass
	public static void startEngineOnProject() throws Exception {
		dir = tmp.getRoot();
		File project = tmp.newFolder("project");
		write(project, "Processes/LargeOrder.process", order("LargeOrder", 250));
		write(project, "Processes/SmallOrder.process", order("SmallOrder", 40));
		// The initial value 0 is given as escaped XML data.
		write(project, "Shared/Counter.sharedvariable", sharedVariable("sharedVariable", "<xsd:element name='count' type='xsd:int'/>",
				"<initialValue>byData</initialValue><initialValueData>&lt;count>0&lt;/count></initialValueData>"));
		write(project, "Shared/Visitor.jobsharedvariable", sharedVariable("jobSharedVariable", "<xsd:element name='visitor' type='xsd:string'/>", ""));
		String counter = "<variableConfig>/Shared/Counter.sharedvariable</variableConfig>";
		String visitor = "<variableConfig>/Shared/Visitor.jobsharedvariable</variableConfig>";
		// Counter starts at 0, so Read Counter reads 0, Set Counter writes 0 + 1, and Get Counter
		// must read 1. Activity names with a space are read as variables with a hyphen, as in
		// $Read-Counter.
		write(project, "Processes/Variables.process", process("Variables", ONSTARTUP,
				"<pd:processVariables><note><xsd:element name='note' type='xsd:string'/></note></pd:processVariables>"
						+ activity("Note", "AssignActivity", "<variableName>note</variableName>", "<note>noted</note>")
						+ activity("Read Counter", "GetSharedVariableActivity", counter, null)
						+ activity("Set Counter", "SetSharedVariableActivity", counter, "<count><xsl:value-of select='$Read-Counter/count + 1'/></count>")
						+ activity("Set Visitor", "SetSharedVariableActivity", visitor, "<visitor>ada</visitor>")
						+ activity("Get Counter", "GetSharedVariableActivity", counter, null)
						+ activity("Get Visitor", "GetSharedVariableActivity", visitor, null)
						+ activity("Inspect", "InspectorActivity", "<stdout>true</stdout>", "<InspectActivityInputClass xmlns='http://www.tibco.com/pe/Inspector'/>")
						+ chain("Start", "Note", "Read Counter", "Set Counter", "Set Visitor", "Get Counter", "Get Visitor", "Inspect", "End")));
		// The unclosed concat( makes this mapping invalid, and '1 >' makes the next condition
		// invalid. Each is expected to fail at load without stopping the other processes.
		write(project, "Processes/BadMapping.process", process("BadMapping", ONSTARTUP, log("Bad", "concat('x', ") + chain("Start", "Bad", "End")));
		write(project, "Processes/BadCondition.process", process("BadCondition", ONSTARTUP,
				log("Log", "'fine'") + transition("Start", "Log", "1 &gt;") + chain("Log", "End")));
		// The run must end within the fixture's 60 s wait, and with -q 2 it is expected to quit on
		// its own. The tests only read started.out, so their order does not matter.
		started = run(dir, null, "-name", "t1", "-q", "2", project.getPath());
	}

	@Test
	public void loadsProjectPrintsStartLinesAndOnStartupJobsTakeTheBranchOfTheirValue() {
		String out = started.out;
		assertTrue(out, out.contains("Process Engine " + PEVersion.getVersion()));
		assertTrue(out, out.contains("Java VM " + System.getProperty("java.vm.name")));
		// Without -Engine.Dir, the work space is working/NAME under the directory the engine was
		// started in.
		assertTrue(out, out.contains("Using work space directory " + new File(dir, "working/t1").getAbsolutePath()));
		assertTrue(out, out.contains("[Processes/LargeOrder.process/Log]: order LargeOrder amount 250"));
		assertTrue(out, out.contains("[Processes/SmallOrder.process/Log]: order SmallOrder amount 40"));
		// Each process must take exactly one branch, so the other branch's activity does not log.
		assertTrue(out.contains("[Processes/LargeOrder.process/Large]: large") && !out.contains("LargeOrder.process/Small]"));
		assertTrue(out.contains("[Processes/SmallOrder.process/Small]: small") && !out.contains("SmallOrder.process/Large]"));
	}

	@Test
	public void assignSharedVariablesOfBothScopesAndInspectorDumpOfJobVariables() {
		String out = started.out;
		assertTrue(out, out.contains("Process Stack: Processes/Variables.process/Inspect"));
		// Each pattern needs the value to appear inside its slot's braces in the inspector dump,
		// before any closing brace.
		for (String slot : new String[] {"note\\{[^}]*<note>noted</note>", "Read-Counter\\{[^}]*<count>0</count>",
				"Get-Counter\\{[^}]*<count>1</count>", "Get-Visitor\\{[^}]*<visitor>ada</visitor>"}) {
			assertTrue(slot, Pattern.compile(slot).matcher(out).find());
		}
	}

	@Test
	public void processWithMappingOrConditionErrorIsReportedAtLoadAndTheOthersRun() {
		String out = started.out;
		assertTrue(out, out.contains("Initialization of process Processes/BadMapping.process failed"));
		assertTrue(out, out.contains("Error initializing activity Bad of process Processes/BadMapping.process"));
		assertTrue(out, out.contains("Initialization of process Processes/BadCondition.process failed"));
		// The report quotes the failing condition text, with > unescaped.
		assertTrue(out, out.contains("'1 >'"));
		assertFalse(out, out.contains("BadCondition.process/Log]"));
		assertTrue(out, out.contains("Engine t1 started") && out.contains("[Processes/LargeOrder.process/Large]"));
	}

	@Test
	public void commandLineOptions() throws Exception {
		Run help = run(dir, null, "-h");
		assertTrue(help.exit == 0 && help.out.contains("-version             Print product version and exit"));
		Run version = run(dir, null, "-version");
		assertTrue(version.exit == 0 && version.out.contains(PEVersion.getVersion()));
		Run bad = run(dir, null, "-bogus");
		assertTrue(bad.out, bad.out.contains("invalid parameter or wrong number of parameters: -bogus") && bad.out.contains("engine [-h]"));

		File project = tmp.newFolder("tiny");
		write(project, "Processes/Tiny.process", process("Tiny", ONSTARTUP, log("Log", "'tiny ran'") + chain("Start", "Log", "End")));
		write(dir, "engine.properties", "name=fromFile\nEngine.ThreadCount=3\n");
		File engineDir = new File(dir, "engineDir");
		// Command-line options win over the property file: -name cli beats name=fromFile.
		// Engine.ThreadCount=3 is set only in the file and still gives 3 dispatcher threads.
		Run quit = run(dir, null, "-p", "engine.properties", "-name", "cli", "-Engine.Dir", engineDir.getPath(), "-q", "1", project.getPath());
		assertEquals(quit.out, 0, quit.exit);
		// -q 1 is expected to keep the engine up for at least 1000 ms before it exits with 0.
		assertTrue(quit.millis >= 1000);
		assertTrue(quit.out, quit.out.contains("Using property file " + new File(dir, "engine.properties").getAbsolutePath()));
		assertTrue(quit.out, quit.out.contains("Using work space directory " + new File(engineDir, "working/cli").getAbsolutePath()));
		assertTrue(quit.out, quit.out.contains("Engine cli started") && quit.out.contains("tiny ran"));
		assertTrue(quit.out, quit.out.contains("job dispatcher with 3 threads"));

		Run noinit = run(dir, null, "-noinit", "-name", "ni", project.getPath());
		// -noinit stops after loading with exit code 1, before any start-up job runs.
		assertEquals(1, noinit.exit);
		assertTrue(noinit.out, noinit.out.contains("Engine ni terminating, load complete and noinit option specified"));
		assertFalse(noinit.out, noinit.out.contains("tiny ran"));

		// a line before q must not swallow it
		Run prompt = run(dir, "x\nq\n", "-x", "-name", "xq", project.getPath());
		// Standard input gets x and then q, the run must still exit with 0, and the prompt names
		// the q command.
		assertEquals(0, prompt.exit);
		assertTrue(prompt.out, prompt.out.contains("--> enter 'q' to quit IM session"));
	}
}
