// Stand-in for the outside XML library's lookup of named templates over the stored stylesheets.
package com.tibco.xml.xdata.xpath;

import com.tibco.xml.xdata.XsltStylesheetProvider;

public class XsltTemplateResolver {
    private XsltStylesheetProvider stylesheets;

    /** The stylesheets searched. */
    public void setXsltTemplateCache(XsltStylesheetProvider stylesheets) {
        this.stylesheets = stylesheets;
    }

    /** Forgets what was looked up; nothing is kept between lookups here. */
    public void reset() {
    }
}
