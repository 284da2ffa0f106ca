// Stand-in for the outside XML library's options of an XPath type check.
package com.tibco.xml.xdata.xpath.expr;

public class XPathCheckArguments {
}
