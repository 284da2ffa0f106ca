// Stand-in for the outside XML library's check of an expression's type against the one expected.
package com.tibco.xml.xdata.xpath.expr;

import com.tibco.xml.xdata.xpath.ErrorMessage;
import com.tibco.xml.xdata.xpath.ErrorMessageList;
import com.tibco.xml.xdata.xpath.TextRange;
import com.tibco.xml.xdata.xpath.type.XType;

public class TypeChecker {
    /**
     * Whether a value of the type can be written where the expected type goes. XPath 1.0 turns
     * any value into a string, number or boolean; for two element types the names must agree.
     */
    public static ErrorMessageList checkSerialized(XType actual, XType expected, TextRange range, XPathCheckArguments args) {
        ErrorMessageList errors = new ErrorMessageList();
        if (actual.getParticleTerm() != null && expected.getParticleTerm() != null
                && !actual.getParticleTerm().getExpandedName().equals(expected.getParticleTerm().getExpandedName())) {
            errors.add(new ErrorMessage(ErrorMessage.ERROR, "Expected " + expected + " but got " + actual + " at " + range));
        }
        return errors;
    }
}
