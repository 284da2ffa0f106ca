// Stand-in for the outside XML library's XPath function bound to one Java method.
package com.tibco.xml.xdata.xpath.func;

import com.tibco.xml.xquery.Expr;

import java.lang.reflect.Method;

public class InvokeJavaMethodXFunction extends InvokeJavaXFunction {
    private final String namespaceURI;
    private final Method method;

    /** The function named after the method, in the namespace. */
    public InvokeJavaMethodXFunction(String namespaceURI, Method method) {
        this.namespaceURI = namespaceURI;
        this.method = method;
    }

    public Method getMethod() {
        return method;
    }

    public String getName() {
        return method.getName();
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    /** A call of this function on the argument expressions. */
    public Expr getAsExpr(Expr[] arguments) {
        return new Call(this, arguments);
    }

    /** An XQuery function-call expression node. */
    public static final class Call implements Expr {
        public final InvokeJavaMethodXFunction function;
        public final Expr[] arguments;

        Call(InvokeJavaMethodXFunction function, Expr[] arguments) {
            this.function = function;
            this.arguments = arguments;
        }
    }
}
