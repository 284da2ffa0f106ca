package com.tibco.pe.model;

import com.tibco.xml.xdata.xpath.ErrorMessageList;
import com.tibco.xml.xdata.xpath.Expr;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.Lexer;
import com.tibco.xml.xdata.xpath.Parser;
import com.tibco.xml.xdata.xpath.TextRange;
import com.tibco.xml.xdata.xpath.XPathTypeReport;
import com.tibco.xml.xdata.xpath.expr.TypeChecker;
import com.tibco.xml.xdata.xpath.expr.XPathCheckArguments;
import com.tibco.xml.xdata.xpath.type.XType;

public class XPathValidation {
	/**
	 * Gets the errors in the given Xpath in a given context
	 * 
	 * @param context
	 * @param expectedType -if non-null, type-check the expression against the expected type
	 * @param xpath
	 * @return XPathTypeReport
	 */
	
	public static XPathTypeReport getErrors(ExprContext context, XType expectedType, String xpath) {
		XPathTypeReport retTypeReport;
		Parser parser = new Parser(Lexer.lex(xpath));
		ErrorMessageList syntaxErrors = parser.getErrorMessageList();
		Expr expr = parser.getExpression();

		// Without a context, only syntax errors are reported and no type is computed.
		if (context!= null) {
			retTypeReport = expr.evalType(context);

			// The expression is still typed despite syntax errors, and both sets of errors are
			// reported together.
			if (syntaxErrors.size() > 0) {
				retTypeReport = new XPathTypeReport(retTypeReport.xtype, syntaxErrors.addMessages(retTypeReport.errors));
			} 

			// type check against the given expected type
			if (retTypeReport.errors.size() == 0 && expectedType != null) {
				XPathCheckArguments args = new XPathCheckArguments();
				TextRange range = new TextRange(0, xpath.length());

				ErrorMessageList typeError = TypeChecker.checkSerialized(retTypeReport.xtype, expectedType, range, args);
				if (typeError != null) {
					if (typeError.size() > 0) {
						retTypeReport = new XPathTypeReport(retTypeReport.xtype, typeError);
					}
				}
			}
			
		} else {
			retTypeReport = new XPathTypeReport(syntaxErrors);
		}
		
		return retTypeReport;
	}
		
}
