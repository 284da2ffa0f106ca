/*
 * Builds a project holding Errors.process, started by the error event source, and
 * Commands.process, which runs four engine commands in a chain. The commands are GetExecInfo,
 * GetProcessDefinitions, IsRoleEnabled with a role as input, and SuspendProcessStarter with a
 * process definition in its configuration. Commands.process joins parts of their outputs into one
 * result string. A single engine serves the class: it is started before the test and destroyed
 * after it.
 */
package com.tibco.pe.core;

import static com.tibco.pe.core.EngineProject.activity;
import static com.tibco.pe.core.EngineProject.chain;
import static com.tibco.pe.core.EngineProject.process;
import static com.tibco.pe.core.SubProcessTest.result;
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The engine-command activity runs the commands of com/tibco/pe/commands.xml: without arguments,
 * with arguments from its input, and with the process definition of its configuration; their
 * results are its output.
 */
public class EngineCommandTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static EngineProject project;

	/**
	 * The command name goes into the command element, config adds further configuration such as
	 * the process definition to suspend, and input becomes the input bindings.
	 */
	static String command(String name, String command, String config, String input) {
		return activity(name, "EngineCommandActivity", "<command>" + command + "</command>" + config, input);
	}

	@BeforeClass
	public static void start() throws Exception {
		// The replace adds the c namespace of the command outputs to the root element, because
		// process only declares the fixed set in NS.
		project = new EngineProject(tmp.getRoot())
				.write("Processes/Errors.process", process("Processes/Errors.process", "com.tibco.pe.core.OnErrorEventSource", chain("Start", "End")))
				.write("Processes/Commands.process", process("Processes/Commands.process", null,
						"<pd:endType><xsd:element name=\"result\" type=\"xsd:string\"/></pd:endType><pd:returnBindings><result><xsl:value-of select=\""
								+ "concat($Info/c:output/c:GetExecInfo/Status, ' ', $Info/c:output/c:GetExecInfo/Threads, ' ', "
								+ "count($Defs/c:output/c:GetProcessDefinitions), ' ', $Defs/c:output/c:GetProcessDefinitions[Name = 'Processes/Errors.process']/Starter, ' ', "
								+ "$Role/c:output/c:IsRoleEnabled/Enabled, ' ', normalize-space($Suspend/c:output/c:SuspendProcessStarter/Status))\"/></result></pd:returnBindings>"
								+ command("Info", "GetExecInfo", "", "") + command("Defs", "GetProcessDefinitions", "", "")
								+ command("Role", "IsRoleEnabled", "", "<c:input><Role>errorRole</Role></c:input>")
								+ command("Suspend", "SuspendProcessStarter", "<processDefinition>/Processes/Errors.process</processDefinition>", "")
								+ chain("Start", "Info", "Defs", "Role", "Suspend", "End"))
						.replace("<pd:ProcessDefinition ", "<pd:ProcessDefinition xmlns:c=\"com/tibco/pe/commands\" "))
				.start();
	}

	@AfterClass
	public static void stop() {
		project.stop();
	}

	@Test
	public void commandsRunAndReturnTheirResults() throws Exception {
		// Traced, the result is Status "ACTIVE", Threads "8", and 2 process definitions, Errors
		// and Commands. It continues with "Start", the starter of Errors.process, and "true" for
		// the role. The rest is the suspend status with its whitespace normalized.
		assertEquals("ACTIVE 8 2 Start true test suspended following job creators: Processes/Errors.process", result(project.call("Processes/Commands.process", null)));
	}
}
