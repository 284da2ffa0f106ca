/*
 * Writes a small project (two processes in subfolders, globalVariables.properties, and a shared
 * JDBC resource whose location uses %%DbHost%% and %%DbPort%%) to a folder or a zip library. It
 * loads the project with RepoLoader and checks the loaded models, the deployed global variables
 * and the resolved resource. load rebuilds Engine.props and the model list before each load, so
 * the tests share no loaded state.
 */
package com.tibco.pe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tibco.objectrepo.object.ObjectProvider;
import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.plugin.GlobalVariablesUtils;
import com.tibco.pe.util.EngineProperties;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.helpers.XiChild;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loads a project made of two processes in subfolders, a global variable file and a shared
 * resource: from a directory and a zip library, whole or by partition,
 * with a command-line global variable (tibco.clientVar.X, as PEMain merges "-tibco.clientVar.X v").
 */
public class RepoLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String[][] PROJECT = {
			{ "Processes/Orders/Take.process", process("Processes/Orders/Take.process") },
			{ "Processes/Billing/Bill.process", process("Processes/Billing/Bill.process") },
			{ "globalVariables.properties", "DbHost=db.local\nDbPort@Integer=5432\n" },
			{ "Shared/Db.sharedjdbc", "<jdbc><config><location>jdbc://%%DbHost%%:%%DbPort%%/x</location></config></jdbc>" } };

	/**
	 * The end activity is named Done rather than End so that assertProcessesLoaded can confirm the
	 * end name came from the file.
	 */
	private static String process(String name) {
		return "<pd:ProcessDefinition xmlns:pd=\"http://xmlns.tibco.com/bw/process/2003\">"
				+ "<pd:name>" + name + "</pd:name><pd:startName>Start</pd:startName><pd:startX>0</pd:startX><pd:startY>0</pd:startY>"
				+ "<pd:starter name=\"Start\"><pd:type>com.tibco.pe.core.OnStartupEventSource</pd:type><pd:x>0</pd:x><pd:y>0</pd:y><config/></pd:starter>"
				+ "<pd:endName>Done</pd:endName><pd:endX>9</pd:endX><pd:endY>0</pd:endY>"
				+ "<pd:transition><pd:from>Start</pd:from><pd:to>Done</pd:to><pd:conditionType>always</pd:conditionType></pd:transition>"
				+ "</pd:ProcessDefinition>";
	}

	/**
	 * Extra arguments are set after the defaults, so a test can replace Config.Primary.Partitions.
	 * libs is the list of library archives given to RepoLoader, or null for none.
	 */
	private RepoLoader load(String spec, List<String> libs, String... args) throws Exception {
		Properties argv = new Properties();
		argv.setProperty("tibco.repourl", spec);
		argv.setProperty("Config.Primary.Partitions", "*");
		for (int i = 0; i < args.length; i += 2) {
			argv.setProperty(args[i], args[i + 1]);
		}
		Engine.props = new EngineProperties(new Properties());
		Engine.props.mergeProperties(argv);
		Engine.setModels(new Vector());
		RepoLoader loader = new RepoLoader(null, null, libs);
		loader.loadRepo();
		return loader;
	}

	/**
	 * The names are sorted, so the check does not depend on the order in which RepoLoader finds
	 * the files.
	 */
	private void assertProcessesLoaded() {
		List<String> names = new ArrayList<String>();
		for (Object m : Engine.getModels()) {
			names.add(((ProcessModel) m).getName());
			assertEquals("Done", ((ProcessModel) m).getEndActivityName());
		}
		Collections.sort(names);
		assertEquals("[Processes/Billing/Bill.process, Processes/Orders/Take.process]", names.toString());
	}

	/**
	 * Uses the fixed folder name Project, so it can be called only once per test.
	 */
	private String projectDir() throws Exception {
		File dir = tmp.newFolder("Project");
		for (String[] f : PROJECT) {
			File file = new File(dir, f[0]);
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), f[1].getBytes(StandardCharsets.UTF_8));
		}
		return dir.getPath();
	}

	@Test
	public void directoryProjectLoadsBothProcessesByProjectPath() throws Exception {
		load(projectDir(), null);
		assertProcessesLoaded();
	}

	@Test
	public void projectInZipLibraryIsReadTheSameWay() throws Exception {
		// Each zip entry keeps the project path as its name, so the library has the same layout as
		// the folder.
		File zip = tmp.newFile("lib.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String[] f : PROJECT) {
				out.putNextEntry(new ZipEntry(f[0]));
				out.write(f[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		// The base folder is empty, so both processes and the global variables can come only from
		// the zip library.
		RepoLoader loader = load(tmp.newFolder("Base").getPath(), Collections.singletonList(zip.getPath()));
		assertProcessesLoaded();
		assertEquals("5432", deployedVar(loader, "DbPort"));
	}

	@Test
	public void partitionListLoadsOnlyTheNamedProcess() throws Exception {
		// Only the process named in the partition list, given with a leading slash, is loaded;
		// Take is skipped.
		load(projectDir(), null, "Config.Primary.Partitions", "/Processes/Billing/Bill.process");
		assertEquals(1, Engine.getModels().size());
		assertEquals("Processes/Billing/Bill.process", ((ProcessModel) Engine.getModels().get(0)).getName());
	}

	@Test
	public void clientVarOverridesGlobalVariableInDeployedVarsAndResources() throws Exception {
		// Only DbPort is overridden; DbHost keeps its value from globalVariables.properties.
		RepoLoader loader = load(projectDir(), null, "tibco.clientVar.DbPort", "6000");

		assertEquals("6000", deployedVar(loader, "DbPort"));
		assertEquals("db.local", deployedVar(loader, "DbHost"));

		ObjectProvider op = loader.repoAgent.getObjectProvider();
		// The resource is fetched unresolved and then resolved against the project's variables,
		// which shows that the override also reaches shared resources: 6000 replaces 5432 in the
		// location.
		XiNode db = (XiNode) op.getObject(loader.repoAgent.getRepoURI("/Shared/Db.sharedjdbc"), XiNode.class, false);
		XiNode resolved = GlobalVariablesUtils.resolveGlobalVariables(db, op, op.getProjectId(loader.repoAgent.getVFileFactory()));
		assertEquals("jdbc://db.local:6000/x",
				XiChild.getString(XiChild.getChild(resolved, ExpandedName.makeName("config")), ExpandedName.makeName("location")));
	}

	/**
	 * Reads the deployed variables of the loaded project; the first child of the document holds
	 * one element per variable, named without its type suffix.
	 */
	private static String deployedVar(RepoLoader loader, String name) {
		String projectId = loader.objectProvider.getProjectId(loader.vFileFactory);
		XiNode doc = loader.repoAgent.getDeployedVars(projectId);
		XiNode vars = XiChild.getFirstChild(doc);
		assertTrue(vars != null);
		return XiChild.getString(vars, ExpandedName.makeName(name));
	}
}
