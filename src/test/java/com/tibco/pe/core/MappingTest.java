/*
 * Builds a process with one activity, Map, between Start and End, with the given mapping as its
 * input bindings, sets job variables from name/XML pairs, and serializes the input that Map's
 * bindings produce. Each test compares that XML text with the expected output, including the in
 * namespace declaration that the serializer writes on the root element.
 */
package com.tibco.pe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tibco.xml.datamodel.helpers.XiSerializer;
import com.tibco.xml.xdata.xpath.VariableList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Input mappings read from a process file and set up by TaskImpl, run over job variables.
 */
public class MappingTest {
	/**
	 * A new folder per test, because each run call builds a separate project through
	 * MappingFixture.build.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The namespace declaration that the serialized root element is expected to carry.
	 */
	private static final String IN = "xmlns:in=\"http://www.tibco.com/pe/GenerateErrorActivity/InputSchema\"";

	/**
	 * The bindings go into a fresh process on every call; vars are name, XML pairs passed to
	 * MappingFixture.variables.
	 */
	private String run(String bindings, String... vars) throws Exception {
		Workflow wf = MappingFixture.build(tmp, MappingFixture.activity("Map", bindings)
				+ MappingFixture.transition("Start", "Map", null) + MappingFixture.transition("Map", "End", null));
		VariableList list = MappingFixture.variables(wf, vars);
		return XiSerializer.serialize(((TaskImpl) wf.getTask("Map")).inputBinds.getOnceOnlyBinding(list).getXiNode());
	}

	@Test
	public void valueOfForEachAndIfOverTwoJobVariables() throws Exception {
		// For each order item, looks up the price with the same sku through current(). messageCode
		// appears only when there is more than one item.
		String mapping = "<in:ActivityInput><message><xsl:for-each select=\"$Start/order/item\">"
				+ "<xsl:value-of select=\"concat(@sku, '=', $Prices/prices/price[@sku = current()/@sku], ';')\"/></xsl:for-each></message>"
				+ "<xsl:if test=\"count($Start/order/item) &gt; 1\"><messageCode>MANY</messageCode></xsl:if></in:ActivityInput>";
		String prices = "<prices><price sku='A'>10</price><price sku='B'>25</price></prices>";

		// Two items give "A=10;B=25;" and MANY. One item gives only "B=25;", and the xsl:if adds
		// nothing.
		assertEquals("<in:ActivityInput " + IN + "><message>A=10;B=25;</message><messageCode>MANY</messageCode></in:ActivityInput>",
				run(mapping, "Start", "<order><item sku='A'/><item sku='B'/></order>", "Prices", prices));
		assertEquals("<in:ActivityInput " + IN + "><message>B=25;</message></in:ActivityInput>",
				run(mapping, "Start", "<order><item sku='B'/></order>", "Prices", prices));
	}

	@Test
	public void chooseAttributeVariableAndCopyOf() throws Exception {
		// kind takes the name of $Start's root element ("order"). n counts the items and sets size
		// and the choose branch, and copy-of adds the first item, or nothing when the order has
		// none.
		String mapping = "<in:ActivityInput kind=\"{name($Start/*)}\"><xsl:variable name=\"n\" select=\"count($Start/order/item)\"/>"
				+ "<xsl:attribute name=\"size\"><xsl:value-of select=\"$n\"/></xsl:attribute>"
				+ "<message><xsl:choose><xsl:when test=\"$n = 0\">empty</xsl:when><xsl:otherwise>items</xsl:otherwise></xsl:choose></message>"
				+ "<xsl:copy-of select=\"$Start/order/item[1]\"/></in:ActivityInput>";

		assertEquals("<in:ActivityInput " + IN + " kind=\"order\" size=\"2\"><message>items</message><item sku=\"A\"/></in:ActivityInput>",
				run(mapping, "Start", "<order><item sku='A'/><item sku='B'/></order>"));
		assertEquals("<in:ActivityInput " + IN + " kind=\"order\" size=\"0\"><message>empty</message></in:ActivityInput>",
				run(mapping, "Start", "<order/>"));
	}

	@Test
	public void engineJavaFunctionIsCalledFromTheMapping() throws Exception {
		// The expected text comes from calling the same static function directly, so the test does
		// not depend on the host.
		assertEquals("<in:ActivityInput " + IN + "><message>" + JavaCustomXPATHFunctions.getHostName() + "</message></in:ActivityInput>",
				run("<in:ActivityInput><message><xsl:value-of select=\"bw:getHostName()\"/></message></in:ActivityInput>"));
	}

	@Test
	public void mappingWithSyntaxErrorFailsTheActivitySetup() throws Exception {
		try {
			// The predicate bracket is left open, so the XPath cannot compile and the build fails
			// before any mapping runs.
			run("<in:ActivityInput><message><xsl:value-of select=\"$Start/order/item[\"/></message></in:ActivityInput>");
			fail("built");
		} catch (Exception e) {
			String msg = MappingFixture.compileError(e);
			// The message is checked for both the compile error text and the offending expression.
			assertTrue(msg, msg.startsWith("Mapping does not compile") && msg.contains("$Start/order/item["));
		}
	}
}
