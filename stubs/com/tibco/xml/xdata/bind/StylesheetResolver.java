// Stand-in for the outside XML library's lookup of stylesheets and templates stored elsewhere.
package com.tibco.xml.xdata.bind;

public interface StylesheetResolver {
}
