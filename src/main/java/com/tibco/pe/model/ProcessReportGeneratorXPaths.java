/*
 * Parses an XPath expression, checks its type against an expression context, and reports the first
 * syntax or type problem to a ConfigErrorHandler as a ConfigError with a location. checkXPathError
 * does the parsing and evaluation and passes each message list to convertXPathErrorToConfigError.
 */
package com.tibco.pe.model;

import com.tibco.pe.plugin.ConfigError;
import com.tibco.share.log.MessageBundleManager;
import com.tibco.xml.xdata.xpath.ErrorMessage;
import com.tibco.xml.xdata.xpath.ErrorMessageList;
import com.tibco.xml.xdata.xpath.ExprContext;
import com.tibco.xml.xdata.xpath.Lexer;
import com.tibco.xml.xdata.xpath.Parser;
import com.tibco.xml.xdata.xpath.XPathTypeReport;

public class ProcessReportGeneratorXPaths {

    public static void checkXPathError(
            ConfigErrorHandler errorHandler, 
            String xpath, 
            ExprContext ec, 
            String msgCode,
            String location) {
        
        // A null expression is parsed as the empty string.
        if (xpath == null) {
            xpath = "";
        }
        
        Parser parser = new Parser(Lexer.lex(xpath));
        // Syntax errors end the check here, so type evaluation runs only on an expression that
        // parsed without errors.
        if (parser.getErrorMessageList().size() > 0) {
            convertXPathErrorToConfigError(errorHandler, msgCode,
                    parser.getErrorMessageList(), location);
            return;
        }
        XPathTypeReport xpt = parser.getExpression().evalType(ec);
        ErrorMessageList eml = xpt.errors;

        convertXPathErrorToConfigError(errorHandler, msgCode, eml, location);
    }

    private static void convertXPathErrorToConfigError(
            ConfigErrorHandler errorHandler, String msgCode,
            ErrorMessageList eml, String location) {

        if (eml.getErrorAndWarningAndMarkerCount() == 0) {
            return;
        }
        try {
            ErrorMessage em;

            // Only one message is reported: the first error if there is one, otherwise the first
            // warning or marker.
            if (eml.getErrorCount() > 0) {
                em = eml.getErrorMessages()[0];
            } else {
                em = eml.getErrorAndWarningAndMarkerMessages()[0];
            }

            String msg = MessageBundleManager.getMessage(msgCode);

            // Message types 1 and 5 give severity 2 and all other types give severity 1; the
            // bundle text for msgCode and the XPath message are both passed along.
            ConfigError ce = new ConfigError(
                    (em.getType() == 5 || em.getType() == 1) ? 2 : 1,
                    msg,
                    em.getMessage());
            ce.setLocation(location);
            errorHandler.hadError(ce);
        } catch (Exception e) {
            // Something went wrong, display a bit of warning
            System.err.println("Internal error:");
            e.printStackTrace(System.err);
        }
    }

}
