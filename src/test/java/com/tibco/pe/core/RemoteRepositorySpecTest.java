/*
 * Starts the engine as a separate Java program, once for each repository spec, and checks its
 * captured output for the loaded process and the engine start message. start sets repo.localDir to
 * the examples/sample folder, uses the shared temporary folder as both engine dir and working
 * directory, and waits up to 60 s for the program to end.
 */
package com.tibco.pe.core;

import static org.junit.Assert.assertTrue;

import com.tibco.pe.PEMain;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A repository server spec (tibcr@name, or a .dat file other than vcrepo.dat) starts the engine
 * (a program of its own) through the repository client, which serves the sample project named
 * by repo.localDir.
 */
public class RemoteRepositorySpecTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Standard error is merged into standard output, and both go to name.out, which is read back
	 * after the program ends.
	 */
	static String start(String name, String spec) throws Exception {
		File out = new File(tmp.getRoot(), name + ".out");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Drepo.localDir=" + new File("examples/sample").getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
				PEMain.class.getName(), "-name", name, "-Hawk.Enabled", "false", "-Engine.Dir", tmp.getRoot().getPath(),
				"-Trace.Startup", "true", "-q", "0", spec).directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
		// An engine still running after 60 s fails the test instead of blocking it.
		assertTrue("engine did not end", p.waitFor(60, TimeUnit.SECONDS));
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void serverSpecsStartTheEngineOnTheServedProject() throws Exception {
		// Each spec gets its own engine name, and the check looks for that name in the start
		// message.
		String tibcr = start("r1", "tibcr@sample");
		assertTrue(tibcr, tibcr.contains("loaded Processes/Greet.process") && tibcr.contains("BWENGINE-300002 Engine r1 started"));
		String dat = start("r2", "remote.dat");
		assertTrue(dat, dat.contains("loaded Processes/Greet.process") && dat.contains("BWENGINE-300002 Engine r2 started"));
	}
}
