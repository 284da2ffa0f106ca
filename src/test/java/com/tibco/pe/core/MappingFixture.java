/*
 * Writes a single Processes/Main.process made of HEAD, the given body and a closing tag, loads it
 * with RepoLoader from a fresh folder, and builds its Workflow with WorkflowBuilder without a job
 * pool. activity and transition produce body fragments. variables fills a VariableList through
 * output bindings, and compileError pulls a mapping message out of a failed build. build
 * overwrites static engine state (Engine.props, the model list, JobPool.engineClassLoader, and
 * Engine.engineContext only during the build), so each call replaces what the previous one set.
 */
package com.tibco.pe.core;

import com.tibco.pe.model.ProcessModel;
import com.tibco.pe.plugin.ActivityException;
import com.tibco.pe.plugin.EngineContext;
import com.tibco.pe.util.EngineProperties;
import com.tibco.xml.datamodel.XiFactoryFactory;
import com.tibco.xml.datamodel.XiNode;
import com.tibco.xml.datamodel.XiParser;
import com.tibco.xml.xdata.bind.OutputBindingRunner;
import com.tibco.xml.xdata.xpath.VariableList;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * Loads one process (Start, the given activities, groups and transitions, End) from a project
 * folder and builds its workflow as the engine does, without starting a job pool.
 */
class MappingFixture {
	/**
	 * Declares the pd, xsl, bw (engine Java XPath functions) and in (activity input schema)
	 * prefixes that bodies and mappings use. Start is an OnStartupEventSource and End is named
	 * End, which are the names the transitions refer to.
	 */
	static final String HEAD = "<pd:ProcessDefinition xmlns:pd=\"http://xmlns.tibco.com/bw/process/2003\""
			+ " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:bw=\"java://com.tibco.pe.core.JavaCustomXPATHFunctions\" xmlns:in=\"http://www.tibco.com/pe/GenerateErrorActivity/InputSchema\">"
			+ "<pd:name>Processes/Main.process</pd:name><pd:startName>Start</pd:startName><pd:startX>0</pd:startX><pd:startY>0</pd:startY>"
			+ "<pd:starter name=\"Start\"><pd:type>com.tibco.pe.core.OnStartupEventSource</pd:type><pd:x>0</pd:x><pd:y>0</pd:y><config/></pd:starter>"
			+ "<pd:endName>End</pd:endName><pd:endX>9</pd:endX><pd:endY>0</pd:endY>";

	/** An activity whose input is in:ActivityInput (message, messageCode), mapped by the bindings. */
	static String activity(String name, String bindings) {
		// GenerateErrorActivity is used for its in:ActivityInput schema; the bindings are placed
		// unchanged inside inputBindings.
		return "<pd:activity name=\"" + name + "\"><pd:type>com.tibco.pe.core.GenerateErrorActivity</pd:type><pd:x>1</pd:x><pd:y>1</pd:y>"
				+ "<config/><pd:inputBindings>" + bindings + "</pd:inputBindings></pd:activity>";
	}

	/**
	 * A null xpath gives an unconditional transition. Otherwise the XPath is inserted as element
	 * text, so less-than signs in it must be escaped.
	 */
	static String transition(String from, String to, String xpath) {
		return "<pd:transition><pd:from>" + from + "</pd:from><pd:to>" + to + "</pd:to>"
				+ (xpath == null ? "<pd:conditionType>always</pd:conditionType>" : "<pd:conditionType>xpath</pd:conditionType><pd:xpath>" + xpath + "</pd:xpath>")
				+ "</pd:transition>";
	}

	static Workflow build(TemporaryFolder tmp, String body) throws Exception {
		File dir = tmp.newFolder();
		File file = new File(dir, "Processes/Main.process");
		file.getParentFile().mkdirs();
		// The file has the project-relative path Processes/Main.process, which becomes the process
		// name RepoLoader reports.
		Files.write(file.toPath(), (HEAD + body + "</pd:ProcessDefinition>").getBytes(StandardCharsets.UTF_8));
		Properties argv = new Properties();
		argv.setProperty("tibco.repourl", dir.getPath());
		// "*" loads every process in the folder; here that is only Main.
		argv.setProperty("Config.Primary.Partitions", "*");
		Engine.props = new EngineProperties(new Properties());
		Engine.props.mergeProperties(argv);
		// The model list starts empty, so get(0) below is the process just written.
		Engine.setModels(new Vector());
		RepoLoader loader = new RepoLoader(null, null, null);
		loader.loadRepo();
		// Activity classes are loaded through this class's loader, which sees the test class path.
		JobPool.engineClassLoader = MappingFixture.class.getClassLoader();
		// no service agents: every engine context call answers null
		Engine.engineContext = (EngineContext) Proxy.newProxyInstance(EngineContext.class.getClassLoader(),
				new Class[] {EngineContext.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
		try {
			// Engine.engineContext is reset in finally, so the null-answering proxy never outlives
			// the build, even when the build throws.
			return new WorkflowBuilder().build(loader.repoAgent, (ProcessModel) Engine.getModels().get(0), null, null, null);
		} finally {
			Engine.engineContext = null;
		}
	}

	static XiNode parse(String xml) throws Exception {
		return new XiParser(XiFactoryFactory.newInstance()).parse(new InputSource(new StringReader(xml)));
	}

	/** Job variables as the engine sets them: each value goes in through an output binding. */
	static VariableList variables(Workflow wf, String... nameAndXml) throws Exception {
		// The variables are typed by the process, so later mappings can refer to them as $Name.
		VariableList vars = new VariableList(wf.getProcessType());
		// Arguments come in name, XML pairs. getFirstChild takes the root element of the parsed
		// document, which becomes the variable's value.
		for (int i = 0; i < nameAndXml.length; i += 2) {
			new OutputBindingRunner(nameAndXml[i], null, null, false).run(parse(nameAndXml[i + 1]).getFirstChild(), vars);
		}
		return vars;
	}

	/** The message of the first IllegalArgumentException among the causes of a failed build. */
	static String compileError(Throwable t) {
		// Returns null if the cause chain ends without an IllegalArgumentException.
		// ActivityException hides its cause behind getExceptionCause, so that is followed instead
		// of getCause.
		if (t == null || t instanceof IllegalArgumentException) return t == null ? null : t.getMessage();
		return compileError(t instanceof ActivityException ? ((ActivityException) t).getExceptionCause() : t.getCause());
	}
}
