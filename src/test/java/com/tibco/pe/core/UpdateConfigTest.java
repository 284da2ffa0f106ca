package com.tibco.pe.core;

import static com.tibco.pe.core.HotReloadTest.hello;
import static com.tibco.pe.core.SubProcessTest.result;
import static org.junit.Assert.assertEquals;

import com.tibco.objectrepo.vfile.streamfile.FileFactory;
import com.tibco.pe.PEMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An embedding program that hands the engine its project (a file factory) makes it reload that
 * project with PEMain.updateConfig() when hot update is allowed.
 */
public class UpdateConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void updateConfigReloadsTheChangedProject() throws Exception {
		EngineProject project = new EngineProject(tmp.getRoot()).write("Processes/Hello.process", hello("first"));
		project.engine = new PEMain(new FileFactory(tmp.getRoot().getPath()), null, getClass().getClassLoader());
		project.start("-Config.Repo.allowHotUpdate", "true");
		try {
			assertEquals("first", result(project.call("Processes/Hello.process", null)));
			project.write("Processes/Hello.process", hello("second"));
			project.engine.updateConfig();
			assertEquals("second", result(project.call("Processes/Hello.process", null)));
		} finally {
			project.stop();
		}
	}
}
