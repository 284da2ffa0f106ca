// Stand-in for the outside XML library's stored stylesheet (a shared XSLT resource).
package com.tibco.xml.xdata.xpath;

public interface XsltStylesheetDataModel {
}
