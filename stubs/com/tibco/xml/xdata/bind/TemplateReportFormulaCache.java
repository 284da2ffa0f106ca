// Stand-in for the outside XML library's cache of XPath formulas shared by reports; nothing is cached here.
package com.tibco.xml.xdata.bind;

public class TemplateReportFormulaCache {
}
