// Stand-in for the outside XML library's XPath parser: has the JDK's XPath 1.0 engine read the
// text and records what it refuses.
package com.tibco.xml.xdata.xpath;

import javax.xml.xpath.XPathExpressionException;

/** Checks the syntax only: any prefix is accepted here; the context is checked by Expr.evalType. */
public class Parser {
    private final Expr expression;
    private final ErrorMessageList errors = new ErrorMessageList();

    public Parser(Lexer lexer) {
        expression = new Expr(lexer.text);
        try {
            XPathSupport.newXPath(null, null).compile(lexer.text);
        } catch (XPathExpressionException e) {
            errors.add(new ErrorMessage(ErrorMessage.ERROR, Expr.message(lexer.text, e)));
        }
    }

    public ErrorMessageList getErrorMessageList() {
        return errors;
    }

    /** The expression, also when there were errors. */
    public Expr getExpression() {
        return expression;
    }
}
