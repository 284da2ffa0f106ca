// SKELETON
package com.tibco.xml.xdata.bind.virt;
public class BindingVirtualizer {}
