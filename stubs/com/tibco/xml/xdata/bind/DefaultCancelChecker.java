// Stand-in for the outside XML library's cancel check of a long report; this one is never cancelled.
package com.tibco.xml.xdata.bind;

public class DefaultCancelChecker {
}
