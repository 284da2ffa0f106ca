// Stand-in for the outside XML library's description of one template of a stylesheet.
package com.tibco.xml.xdata.bind;

public class TemplateSignatureReport {
    private final TemplateBinding template;

    TemplateSignatureReport(TemplateBinding template) {
        this.template = template;
    }

    public TemplateBinding getTemplate() {
        return template;
    }
}
