// SKELETON
package com.tibco.xml.xdata.bind;
public class TemplateReportFormulaCache {}
