// Stand-in for the outside XML library's parsed XPath expression.
package com.tibco.xml.xdata.xpath;

import com.tibco.xml.xdata.xpath.type.SimpleXTypes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

/**
 * An expression's text. Static types are not worked out (the type is always "any item"); what is
 * checked against a context is that the JDK's engine accepts the expression with the context's
 * prefixes and functions, and that every variable it uses is declared.
 */
public class Expr {
    private final String text;

    Expr(String text) {
        this.text = text;
    }

    public XPathTypeReport evalType(ExprContext context) {
        ErrorMessageList errors = new ErrorMessageList();
        try {
            XPathSupport.newXPath(context, null).compile(text);
        } catch (XPathExpressionException e) {
            errors.add(new ErrorMessage(ErrorMessage.ERROR, message(text, e)));
        }
        List names = new ArrayList();
        XPathSupport.addVariableNames(text, names);
        for (int i = 0; i < names.size(); i++) {
            if (context.getVariables() != null && !context.getVariables().hasVariable((String) names.get(i))) {
                errors.add(new ErrorMessage(ErrorMessage.ERROR, "Variable not defined: $" + names.get(i) + " in '" + text + "'"));
            }
        }
        return new XPathTypeReport(SimpleXTypes.ITEM, errors);
    }

    static String message(String text, XPathExpressionException e) {
        Throwable t = e;
        while (t.getCause() != null) t = t.getCause();
        return "XPath error in '" + text + "': " + t.getMessage();
    }

    public String toString() {
        return text;
    }
}
