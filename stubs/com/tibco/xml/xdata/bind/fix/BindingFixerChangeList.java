// SKELETON
package com.tibco.xml.xdata.bind.fix;
public class BindingFixerChangeList {}
