// Stand-in for the outside XML library's result of checking an XPath expression: its type and messages.
package com.tibco.xml.xdata.xpath;

import com.tibco.xml.xdata.xpath.type.SimpleXTypes;
import com.tibco.xml.xdata.xpath.type.XType;

public class XPathTypeReport {
    public final XType xtype;
    public final ErrorMessageList errors;

    public XPathTypeReport(XType xtype, ErrorMessageList errors) {
        this.xtype = xtype;
        this.errors = errors;
    }

    /** A report with no known type. */
    public XPathTypeReport(ErrorMessageList errors) {
        this(SimpleXTypes.ITEM, errors);
    }
}
