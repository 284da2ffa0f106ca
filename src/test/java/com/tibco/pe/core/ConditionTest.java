/*
 * Checks that XPath conditions are compiled when MappingFixture builds a workflow from XML
 * snippets in a temporary folder. It also checks that they evaluate as expected. Covered are a
 * transition condition over $Start, a repeat group's condition over its index variable, and a join
 * condition over Boolean transition states. The design-time checker's messages are tested too, as
 * is a build that fails on a condition with a syntax error.
 */
package com.tibco.pe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.pe.model.ConfigErrorHandler;
import com.tibco.pe.model.ProcessReportGeneratorXPaths;
import com.tibco.pe.plugin.ConfigError;
import com.tibco.xml.data.primitive.ExpandedName;
import com.tibco.xml.xdata.bind.XPathRunner;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.Variable;
import com.tibco.xml.xdata.xpath.VariableDefinition;
import com.tibco.xml.xdata.xpath.VariableDefinitionList;
import com.tibco.xml.xdata.xpath.VariableList;
import com.tibco.xml.xdata.xpath.type.SimpleXTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Conditions of transitions and loop groups, compiled when the workflow is built.
 */
public class ConditionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Input bindings for the Check activity, a single literal message, so the activity has a valid
	 * mapping.
	 */
	private static final String NOOP = "<in:ActivityInput><message>x</message></in:ActivityInput>";

	@Test
	public void transitionConditionIsTrueForOneInputAndFalseForAnother() throws Exception {
		// The condition is XML-escaped because it sits inside process XML, and "&gt;" is read as
		// ">".
		Workflow wf = MappingFixture.build(tmp, MappingFixture.activity("Check", NOOP)
				+ MappingFixture.transition("Start", "Check", null)
				+ MappingFixture.transition("Check", "End", "$Start/order/@total &gt; 100 and $Start/order/item"));
		// Check has one outgoing transition, the one to End, so index 0 is the conditional one.
		Transition t = ((TaskImpl) wf.getTask("Check")).getTransition(0);

		// A total of 150 is above 100 and an item exists, so the condition is true. A total of 50
		// fails the first clause, so the same condition is false.
		assertTrue(t.getRunner().runBoolean(MappingFixture.variables(wf, "Start", "<order total='150'><item/></order>")));
		assertFalse(t.getRunner().runBoolean(MappingFixture.variables(wf, "Start", "<order total='50'><item/></order>")));
	}

	@Test
	public void repeatGroupConditionReadsTheIndexVariable() throws Exception {
		Workflow wf = MappingFixture.build(tmp, "<pd:group name=\"Loop\"><pd:type>com.tibco.pe.core.LoopGroup</pd:type><pd:x>2</pd:x><pd:y>2</pd:y>"
				+ "<config><pd:groupType>repeat</pd:groupType><pd:indexSlot>i</pd:indexSlot><pd:repeatCondition>$i &gt;= 3</pd:repeatCondition></config>"
				+ MappingFixture.transition("start", "end", null) + "</pd:group>"
				+ MappingFixture.transition("Start", "Loop", null) + MappingFixture.transition("Loop", "End", null));
		// The group is reached through the task of its inner "end" node, whose activity is the
		// LoopGroup holding the compiled repeat condition.
		LoopGroup loop = (LoopGroup) ((TaskImpl) wf.getTask("Loop/end")).activity;
		VariableList vars = new VariableList(wf.getProcessType());

		// The condition is $i >= 3, so i = 2 gives false and i = 3 gives true.
		vars.setVariable("i", new Variable(2));
		assertFalse(loop.runner.runBoolean(vars));
		vars.setVariable("i", new Variable(3));
		assertTrue(loop.runner.runBoolean(vars));
	}

	@Test
	public void joinConditionReadsTheTransitionStatesAsBooleans() {
		// The list has no predeclared names, and the states are set by expanded name. The runner
		// resolves $a and $b from the list given to runBoolean.
		ScoreVariableList states = new ScoreVariableList(new String[0]);
		states.setVariable(ExpandedName.makeName("a"), Boolean.TRUE);
		states.setVariable(ExpandedName.makeName("b"), Boolean.FALSE);
		ExprContext context = new ExprContext(VariableDefinitionList.EMPTY_LIST, SimpleXTypes.EMPTY, null);

		// With a = true and b = false, "$a and not($b)" is true and "$b" alone is false.
		assertTrue(new XPathRunner(context, "$a and not($b)").runBoolean(states));
		assertFalse(new XPathRunner(context, "$b").runBoolean(states));
	}

	@Test
	public void designTimeCheckReportsSyntaxErrorsAndUndeclaredVariables() {
		// The handler collects only the details text of each reported error, in the order
		// reported.
		final List<String> errors = new ArrayList<String>();
		ConfigErrorHandler handler = new ConfigErrorHandler() {
			public void hadError(ConfigError error) {
				errors.add(error.getDetails());
			}
		};
		VariableDefinitionList declared = new VariableDefinitionList();
		declared.add(new VariableDefinition("Start", SimpleXTypes.ITEM));
		// Only $Start is declared, so any other variable is reported as undefined.
		ExprContext context = new ExprContext(declared, null);

		// The first expression is valid and adds nothing. The second stops after "=" and gives a
		// syntax error. The third uses the undeclared $Other. So exactly two messages are
		// expected, in that order.
		ProcessReportGeneratorXPaths.checkXPathError(handler, "$Start/a = 1", context, "BWENGINE-100100", "t");
		ProcessReportGeneratorXPaths.checkXPathError(handler, "$Start/a =", context, "BWENGINE-100100", "t");
		ProcessReportGeneratorXPaths.checkXPathError(handler, "$Other/a = 1", context, "BWENGINE-100100", "t");
		assertEquals(Arrays.asList("XPath error in '$Start/a =': A location path was expected, but the end of the XPath expression was found instead.",
				"Variable not defined: $Other in '$Other/a = 1'"), errors);
	}

	@Test
	public void conditionWithSyntaxErrorFailsTheBuild() throws Exception {
		try {
			// The condition ends with ">" and nothing after it, so building the workflow must
			// throw.
			MappingFixture.build(tmp, MappingFixture.activity("Check", NOOP) + MappingFixture.transition("Start", "Check", null)
					+ MappingFixture.transition("Check", "End", "count($Start/order/item) &gt;"));
			// Reached only if the build succeeded, which fails the test.
			fail("built");
		} catch (Exception e) {
			// compileError extracts the message from the thrown exception, and the message shows
			// the expression with ">" unescaped.
			assertEquals("XPath error in 'count($Start/order/item) >': A location path was expected, but the end of the XPath expression was found instead.",
					MappingFixture.compileError(e));
		}
	}
}
