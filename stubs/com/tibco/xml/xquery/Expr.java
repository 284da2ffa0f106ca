// Stand-in for the outside XML library's compiled query expression; the XPath replacement defines what it evaluates.
package com.tibco.xml.xquery;

public interface Expr {
}
