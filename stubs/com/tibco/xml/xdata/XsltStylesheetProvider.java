// Stand-in for the outside XML library's source of stored stylesheets by key.
package com.tibco.xml.xdata;

import com.tibco.xml.xdata.xpath.XsltStylesheetDataModel;

public interface XsltStylesheetProvider {
    XsltStylesheetDataModel getXsltStylesheetDataModel(String key);
}
