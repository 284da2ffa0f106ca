// Stand-in for the outside XML library's preparation of a mapping check.
package com.tibco.xml.xdata.bind;

import com.tibco.xml.nsutils.NamespaceImporter;

public class TemplateReportGenerationUtils {
    /** The configuration, with the namespace table the mapping's XPath prefixes come from. */
    public static TemplateEditorConfiguration createConfiguration(TemplateEditorConfiguration config, NamespaceImporter namespaces,
            DefaultCancelChecker cancel) {
        config.setNamespaceImporter(namespaces);
        return config;
    }
}
