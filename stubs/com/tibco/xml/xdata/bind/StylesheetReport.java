// Stand-in for the outside XML library's report on a whole stylesheet: its templates.
package com.tibco.xml.xdata.bind;

import java.util.ArrayList;
import java.util.List;

public class StylesheetReport {
    private final TemplateSignatureReport[] templates;

    private StylesheetReport(TemplateSignatureReport[] templates) {
        this.templates = templates;
    }

    /** One signature per top-level template. */
    public static StylesheetReport create(StylesheetBinding sheet, StylesheetContext context, TemplateReportFormulaCache cache,
            TemplateReportArguments args, boolean signaturesOnly) {
        List l = new ArrayList();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (sheet.getChild(i) instanceof TemplateBinding) l.add(new TemplateSignatureReport((TemplateBinding) sheet.getChild(i)));
        }
        return new StylesheetReport((TemplateSignatureReport[]) l.toArray(new TemplateSignatureReport[l.size()]));
    }

    public TemplateSignatureReport[] getTemplateSignatureReports() {
        return templates;
    }
}
