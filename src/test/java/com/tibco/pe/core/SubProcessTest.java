/*
 * Starts one engine for the class with three called processes and three callers. Each caller hands
 * <in>abc</in> to its Call activity and wraps $Call/out in brackets, so the bracketed text shows
 * which callee ran. The callee for the custom call lives only in a zip embedded in
 * Custom.process's configuration. The static result helper is shared with other tests to cut the
 * result element out of a reply.
 */
package com.tibco.pe.core;

import static com.tibco.pe.core.EngineProject.activity;
import static com.tibco.pe.core.EngineProject.chain;
import static com.tibco.pe.core.EngineProject.process;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Calls between processes: a call returns the called process's output, the called name may come
 * from an XPath (empty: the configured one), a spawn starts the process and goes on, and a custom
 * call runs a process shipped in its configuration as a zipped project.
 */
public class SubProcessTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static EngineProject project;

	/**
	 * Start and end schemas shared by every called process: one string in, one string out.
	 */
	static final String TYPES = "<pd:startType><xsd:element name=\"in\" type=\"xsd:string\"/></pd:startType>"
			+ "<pd:endType><xsd:element name=\"out\" type=\"xsd:string\"/></pd:endType>";

	/**
	 * Builds a callee that returns prefix + in. For example, prefix "got " with input "abc" gives
	 * "got abc".
	 */
	static String sub(String name, String prefix) {
		return process(name, null, TYPES + "<pd:returnBindings><out><xsl:value-of select=\"concat('" + prefix
				+ "', $Start/in)\"/></out></pd:returnBindings>" + chain("Start", "End"));
	}

	/**
	 * Builds a caller whose input element target can be read by the activity's configuration, as
	 * processNameXPath does in Main.process. Its result is "[" + $Call/out + "]", so an empty
	 * output gives "[]".
	 */
	static String caller(String name, String type, String config) {
		return process(name, null, "<pd:startType><xsd:element name=\"target\" type=\"xsd:string\"/></pd:startType>"
				+ "<pd:endType><xsd:element name=\"result\" type=\"xsd:string\"/></pd:endType>"
				+ "<pd:returnBindings><result><xsl:value-of select=\"concat('[', $Call/out, ']')\"/></result></pd:returnBindings>"
				+ activity("Call", type, config, "<in>abc</in>") + chain("Start", "Call", "End"));
	}

	@BeforeClass
	public static void start() throws Exception {
		// Builds a zip holding only Processes/Ext.process with the prefix "ext ". It is never
		// written into the project folder, so "[ext abc]" can only come from the Base64 copy
		// inside Custom.process.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		// Closing the ZipOutputStream here writes the archive's central directory before
		// toByteArray is read below.
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("Processes/Ext.process"));
			out.write(sub("Processes/Ext.process", "ext ").getBytes("UTF-8"));
		}
		project = new EngineProject(tmp.getRoot())
				.write("Processes/Sub.process", sub("Processes/Sub.process", "got "))
				.write("Processes/Other.process", sub("Processes/Other.process", "other "))
				.write("Processes/Main.process", caller("Processes/Main.process", "CallProcessActivity",
						"<processName>/Processes/Sub.process</processName><processNameXPath>$Start/target</processNameXPath>"))
				.write("Processes/Spawn.process", caller("Processes/Spawn.process", "CallProcessActivity",
						"<processName>/Processes/Sub.process</processName><spawn>true</spawn>"))
				.write("Processes/Custom.process", caller("Processes/Custom.process", "CallCustomProcessActivity",
						"<referedProcess>/Processes/Ext.process</referedProcess><referedProcessResourcesByteArray>"
								+ Base64.getEncoder().encodeToString(zip.toByteArray()) + "</referedProcessResourcesByteArray>"))
				.start();
	}

	@AfterClass
	public static void stop() {
		project.stop();
	}

	@Test
	public void callReturnsTheCalledOutputAndTheNameMayComeFromAnXPath() throws Exception {
		// An empty target falls back to the configured Sub.process. A path in target selects
		// Other.process instead.
		assertEquals("[got abc]", result(project.call("Processes/Main.process", "<target/>")));
		assertEquals("[other abc]", result(project.call("Processes/Main.process", "<target>/Processes/Other.process</target>")));
	}

	@Test
	public void spawnStartsTheProcessAndGoesOnWithoutItsOutput() throws Exception {
		// The spawning caller goes on without the callee's output, so $Call/out is empty and the
		// result is "[]". jobEnds then confirms Sub.process did run.
		assertEquals("[]", result(project.call("Processes/Spawn.process", "<target/>")));
		assertTrue(project.jobEnds("Processes/Sub.process", 10));
	}

	@Test
	public void customCallRunsTheProcessFromItsConfiguredProject() throws Exception {
		assertEquals("[ext abc]", result(project.call("Processes/Custom.process", "<target/>")));
	}

	static String result(String reply) {
		assertTrue(reply, reply.contains("<result>"));
		// 8 is the length of "<result>". For "<result>[got abc]</result>" this returns "[got
		// abc]". Only the first result element is read.
		return reply.substring(reply.indexOf("<result>") + 8, reply.indexOf("</result>"));
	}
}
