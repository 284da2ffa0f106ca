// Stand-in for the outside XML library's group of extension functions that queries may call.
package com.tibco.xml.xquery;

import com.tibco.xml.data.primitive.ExpandedName;

public interface FunctionGroup {
    /** The call of the named function on the argument expressions, or null if the group has no such function. */
    Expr getFunctionCallExpr(ExpandedName name, Expr[] arguments);

    boolean isFunctionAvailable(ExpandedName name, int argumentCount);
}
